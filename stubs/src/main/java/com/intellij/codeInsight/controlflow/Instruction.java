// Host stand-in (stubs/): a node of a control-flow graph: its number (its index in the flow), the
// PSI element it stands for and its edges.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface Instruction {
  int num();

  @Nullable PsiElement getElement();

  @NotNull Collection<Instruction> allSucc();

  @NotNull Collection<Instruction> allPred();

  @NotNull String getElementPresentation();
}
