/*
 * Reports errors on a Go assignment statement in three stages: the left-hand expressions, then the
 * operator, then whether the left and right expression counts match. A false result from either of
 * the first two stages ends the run, so the count check never runs on a statement already
 * rejected.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoAssignOp;
import com.selradex.psi.GoAssignmentStatement;

import org.jetbrains.annotations.NotNull;

public class GoAssignmentStatementSpecChecker extends GoSpecCheckerBase<GoAssignmentStatement> {
  public GoAssignmentStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoAssignmentStatement assignmentStatement) {
    if (!GoSpecCheckerUtil.checkLeftHandSideOfAssignment(assignmentStatement.getLeftHandExprList().getExpressionList(), myHolder)) {
      return;
    }
    if (!checkAssignOperation(assignmentStatement)) {
      return;
    }
    GoSpecCheckerUtil.checkAssignmentCountMismatch(assignmentStatement, 
                                                   assignmentStatement.getLeftHandExprList().getExpressionList(),
                                                   assignmentStatement.getExpressionList(), 
                                                   myHolder);
  }

  private boolean checkAssignOperation(@NotNull GoAssignmentStatement assignmentStatement) {
    GoAssignOp assignOp = assignmentStatement.getAssignOp();
    // When the operator has no plain '=' token and there are two or more left-hand expressions,
    // the operator is reported and false skips the count check.
    if (assignOp.getAssign() == null && assignmentStatement.getLeftHandExprList().getExpressionList().size() > 1) {
      myHolder.createErrorAnnotation(assignOp, GoInspectionMessage.message("Unexpected %s, expecting := or = or comma", assignOp.getText()));
      return false;
    }
    return true;
  }
}
