package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionBaseImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the control flow of Go code, numbered by the builder that makes it.
 */
public class GoInstruction extends InstructionBaseImpl {
  public GoInstruction(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element) {
    super(builder, element);
  }
}
