/*
 * Records one side of a switch case test: the switch's own expression, which may be null, and the
 * case's expressions, kept as the same list object passed in.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCaseBranchInstruction extends GoBranchInstructionBase {
  /**
   * May hold null, since the constructor and getter both allow it.
   */
  private final GoExpression mySwitchCondition;
  private final List<GoExpression> myCaseExpressions;


  public GoCaseBranchInstruction(@NotNull ControlFlowBuilder builder,
                                 boolean isTrue,
                                 @Nullable GoExpression switchCondition, @NotNull List<GoExpression> caseExpressions) {
    super(builder, isTrue);
    mySwitchCondition = switchCondition;
    myCaseExpressions = caseExpressions;
  }

  @Nullable
  public GoExpression getSwitchCondition() {
    return mySwitchCondition;
  }

  @NotNull
  public List<GoExpression> getCaseExpressions() {
    return myCaseExpressions;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    // Both labels stay the same whatever expressions are held.
    return isTrue() ? "[case true branch]" : "[case false branch]";
  }
}
