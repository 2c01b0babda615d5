// Host stand-in (stubs/): the base of control-flow instructions: numbered by the builder that makes
// them, with their PSI element and edge lists.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class InstructionBaseImpl implements Instruction {
  private final int myNum;
  private final PsiElement myElement;
  private final List<Instruction> mySucc = new ArrayList<>();
  private final List<Instruction> myPred = new ArrayList<>();

  protected InstructionBaseImpl(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element) {
    myNum = builder.nextInstructionNumber();
    myElement = element;
  }

  @Override public final int num() { return myNum; }
  @Nullable @Override public PsiElement getElement() { return myElement; }
  @NotNull @Override public List<Instruction> allSucc() { return mySucc; }
  @NotNull @Override public List<Instruction> allPred() { return myPred; }

  @NotNull @Override public String getElementPresentation() { return myElement == null ? "" : myElement.getText(); }

  @Override public String toString() {
    StringBuilder result = new StringBuilder().append(myNum).append('(');
    for (int i = 0; i < mySucc.size(); i++) result.append(i == 0 ? "" : ",").append(mySucc.get(i).num());
    return result.append(") ").append(getElementPresentation()).toString();
  }
}
