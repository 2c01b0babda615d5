/*
 * Checks a Go for statement in either of two forms. A three-part clause must not declare variables
 * in its post statement. A range clause has its left side checked as an assignment or as a short
 * declaration, and its variable count is limited by the kind of value ranged over. When a for
 * clause is present, the range clause is not examined.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoForStatementSpecChecker extends GoSpecCheckerBase<GoForStatement> {
  public GoForStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoForStatement forStatement) {
    GoForClause forClause = forStatement.getForClause();
    if (forClause != null) {
      checkForClause(forClause);
      return;
    }

    GoRangeClause rangeClause = forStatement.getRangeClause();
    if (rangeClause != null) {
      checkRangeClause(rangeClause);
    }
  }

  private void checkForClause(@NotNull GoForClause forClause) {
    GoStatement statement = forClause.getPostStatement();
    // Only the first child of the post statement is tested, so 'for i := 0; i < n; j := 1' is
    // flagged.
    if (statement != null && statement.getFirstChild() instanceof GoShortVarDeclaration) {
      myHolder.createErrorAnnotation(statement, GoInspectionMessage.message("Cannot declare in post statement of for loop"));
    }
  }

  private void checkRangeClause(@NotNull GoRangeClause rangeClause) {
    List<GoExpression> assignedExpressions = rangeClause.getLeftExpressionsList();
    // '=' and ':=' are told apart by their tokens; with neither token, the left-hand side is not
    // checked.
    boolean isAssignment = rangeClause.getAssign() != null;
    if (isAssignment) {
      GoSpecCheckerUtil.checkLeftHandSideOfAssignment(assignedExpressions, myHolder);
    }
    else if (rangeClause.getVarAssign() != null) {
      GoShortVariableDeclarationSpecChecker.checkNoNewVarsInShortVarDeclaration(rangeClause, myHolder);
    }

    GoExpression rangeExpression = rangeClause.getRangeExpression();
    GoType rangeExpressionType = rangeExpression != null ? rangeExpression.getGoUnderlyingType(null) : null;
    // The count check is skipped when the range expression is missing or isIterable rejects its
    // underlying type.
    if (!GoTypeUtil.isIterable(rangeExpressionType, rangeExpression)) return;

    // With '=' the left expressions are counted; otherwise the defined names are counted.
    int leftHandElementsCount = isAssignment ? assignedExpressions.size() : rangeClause.getDefinitionList().size();
    // At most two variables are allowed, and a channel allows only one, judged by underlying type.
    // 'for a, b := range ch' is flagged; 'for i, v := range s' is not.
    if (leftHandElementsCount > 2 || (leftHandElementsCount == 2 && rangeExpressionType instanceof GoChannelType)) {
      myHolder.createErrorAnnotation(rangeClause, GoInspectionMessage.message("Too many variables in range"));
    }
  }
}
