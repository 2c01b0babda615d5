/*
 * Reports spec errors for for statements. A statement with a for clause is checked only for a
 * short variable declaration in its post statement. Otherwise a range clause, if present, has its
 * left side validated as assignment targets for = or as a declaration that must introduce new
 * variables for :=. The number of iteration variables is then compared with what the ranged type
 * allows. A loop with only a condition gets no check.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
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

/**
 * Performs all spec-related checks for 'for statements' (post statements, range clause).
 */
public class GoForStatementSpecChecker extends GoSpecCheckerBase<GoForStatement> {

  public GoForStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoForStatement forStatement) {
    GoForClause forClause = forStatement.getForClause();
    if (forClause != null) {
      checkForClause(forClause);
      // A for clause and a range clause exclude each other in the grammar, so once a for clause is
      // found the range clause is never looked up.
      return;
    }

    GoRangeClause rangeClause = forStatement.getRangeClause();
    if (rangeClause != null) {
      checkRangeClause(rangeClause);
    }
  }

  // "for" [ Condition | ForClause | RangeClause ] "{" Block "}"
  // ForClause = [ InitStmt ] ";" [ Condition ] ";" [ PostStmt ] .
  private void checkForClause(@NotNull GoForClause forClause) {
    GoStatement statement = forClause.getPostStatement();
    // Only the post statement's first child is tested, so a post statement `j := 1` is flagged
    // while `i++` is not.
    if (statement != null && statement.getFirstChild() instanceof GoShortVarDeclaration) {
      myHolder.newErrorAnnotation(statement, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.declare.in.post.statement.of.for.loop")).create();
    }
  }

  // RangeClause = [ ExpressionList "=" | IdentifierList ":=" ] "range" Expression .
  private void checkRangeClause(@NotNull GoRangeClause rangeClause) {
    List<GoExpression> assignedExpressions = rangeClause.getLeftExpressionsList();

    boolean isAssignment = rangeClause.getAssign() != null;
    if (isAssignment) {
      GoSpecCheckerUtil.checkLeftHandSideOfAssignment(assignedExpressions, myHolder);
    }
    else if (rangeClause.getVarAssign() != null) {
      GoShortVariableDeclarationSpecChecker.checkNoNewVarsInShortVarDeclaration(rangeClause, myHolder);
    }

    GoExpression rangeExpression = rangeClause.getRangeExpression();
    GoType rangeExpressionType = rangeExpression != null ? rangeExpression.getGoUnderlyingType(null) : null;
    // When the range expression is missing, its type is null and the decision is left to
    // isIterable; ranges it rejects skip the count check entirely.
    if (!GoTypeUtil.isIterable(rangeExpressionType, rangeExpression)) return;

    // The count comes from the assigned expressions when `=` is used and from the definition list
    // otherwise.
    int leftHandElementsCount = isAssignment ? assignedExpressions.size() : rangeClause.getDefinitionList().size();
    // At most two variables are allowed, and at most one for a channel: `for k, v := range ch`
    // gives a count of 2 with a channel type and is flagged, while the same loop over a slice is
    // not.
    if (leftHandElementsCount > 2 || leftHandElementsCount == 2 && rangeExpressionType instanceof GoChannelType) {
      myHolder.newErrorAnnotation(rangeClause, GoInspectionMessageWithI18n.message("go.error.annotator.too.many.variables.in.range")).create();
    }
  }
}
