/*
 * Marks one outcome of a condition in the flow, holding the condition expression, which may be
 * null, and which side the edge stands for.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBranchInstruction extends GoBranchInstructionBase {
  @Nullable private final GoExpression myCondition;

  public GoBranchInstruction(@NotNull ControlFlowBuilder builder, boolean isTrue, @Nullable GoExpression condition) {
    super(builder, isTrue);
    myCondition = condition;
  }

  @Nullable
  public GoExpression getCondition() {
    return myCondition;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    // The label depends only on the side, never on the condition held.
    return isTrue() ? "[true branch]" : "[false branch]";
  }
}
