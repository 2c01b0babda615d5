/*
 * Marks one side of a for-loop test and links back to that loop's start instruction, so consumers
 * can pair the branch with its loop header.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoRangeClause;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForLoopBranchInstruction extends GoBranchInstructionBase {
  /**
   * Holds either a plain condition or a range clause; the two typed getters split it, so at most
   * one of them returns non-null.
   */
  @Nullable private final PsiElement myCondition;
  @NotNull private final GoForLoopStartInstruction myLoopStart;

  public GoForLoopBranchInstruction(@NotNull ControlFlowBuilder builder,
                                    boolean isTrue,
                                    @Nullable PsiElement condition,
                                    @NotNull GoForLoopStartInstruction loopStart) {
    super(builder, isTrue);
    myCondition = condition;
    myLoopStart = loopStart;
  }

  @Nullable
  public GoExpression getCondition() {
    // Returns null when the stored element is a range clause or absent.
    return ObjectUtils.tryCast(myCondition, GoExpression.class);
  }

  @Nullable
  public GoRangeClause getRangeClause() {
    return ObjectUtils.tryCast(myCondition, GoRangeClause.class);
  }

  @NotNull
  public GoForLoopStartInstruction getLoopStart() {
    return myLoopStart;
  }

  @NotNull
  @Override
  public String getElementPresentation() {
    return isTrue() ? "[loop condition true branch]" : "[loop condition false branch]";
  }
}
