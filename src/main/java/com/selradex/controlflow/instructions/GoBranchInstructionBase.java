/*
 * Shared base for branch instructions that stores whether an instance is the true or false side;
 * it passes null as the second argument to GoInstruction.
 */
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public abstract class GoBranchInstructionBase extends GoInstruction {
  private final boolean myIsTrue;

  public GoBranchInstructionBase(@NotNull ControlFlowBuilder builder, boolean isTrue) {
    super(builder, null);
    myIsTrue = isTrue;
  }

  public boolean isTrue() {
    return myIsTrue;
  }
}
