/*
 * Checks select statements in one pass over their comm clauses. Default clauses are gathered and
 * reported only when there are two or more. For each receive case the receive expression must be a
 * unary arrow expression; only if it is do the assignment checks run: for := the variable and
 * expression counts and whether any variable is new, for = the validity of the left side and then
 * the counts. Clauses with neither a default nor a receive statement get no checks here.
 */
package com.selradex.highlighting.errors;

import com.selradex.GoTypes;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoCommClause;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoSelectStatementSpecChecker extends GoSpecCheckerBase<GoSelectStatement> {
  public GoSelectStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoSelectStatement selectStatement) {
    List<GoCaseClause> defaultCaseClauses = new SmartList<>();
    for (GoCommClause commClause : selectStatement.getCommClauseList()) {
      if (commClause.getDefault() != null) {
        defaultCaseClauses.add(commClause);
      }
      else {
        GoCommCase commCase = commClause.getCommCase();
        GoRecvStatement recvStatement = commCase != null ? commCase.getRecvStatement() : null;
        if (recvStatement != null) {
          checkReceiveStatement(recvStatement);
        }
      }
    }

    // A single default is valid, so only a second one triggers the report, with the whole list
    // passed along.
    if (defaultCaseClauses.size() > 1) {
      GoSpecCheckerUtil.reportMultipleDefaults("select", defaultCaseClauses, myHolder);
    }
  }

  /**
   * Returns early when the receive expression was already flagged, so a bad case gets one error
   * instead of several.
   */
  private void checkReceiveStatement(@NotNull GoRecvStatement receiveStatement) {
    if (!checkReceiveExpression(receiveStatement)) return;

    if (receiveStatement.getVarAssign() != null) {
      GoSpecCheckerUtil.checkAssignmentCountMismatch(receiveStatement, receiveStatement.getVarDefinitionList(), 
                                                     receiveStatement.getRightExpressionsList(), myHolder);
      GoShortVariableDeclarationSpecChecker.checkNoNewVarsInShortVarDeclaration(receiveStatement, myHolder);
    }
    else if (receiveStatement.getAssign() != null) {
      List<GoExpression> left = receiveStatement.getLeftExpressionsList();
      // An invalid left side stops the method before the count check.
      if (!GoSpecCheckerUtil.checkLeftHandSideOfAssignment(left, myHolder)) return;
      GoSpecCheckerUtil.checkAssignmentCountMismatch(receiveStatement, left, receiveStatement.getRightExpressionsList(), myHolder);
    }
  }

  /**
   * Returns false only after annotating a non-receive expression; a missing expression returns
   * true. Parentheses are unwrapped first, so (<-ch) counts as a receive.
   */
  private boolean checkReceiveExpression(@NotNull GoRecvStatement receiveStatement) {
    GoExpression receiveExpression = GoPsiImplUtil.unwrapParentheses(receiveStatement.getRecvExpression());
    if (receiveExpression == null) return true;
    GoUnaryExpr unaryExpr = ObjectUtils.tryCast(receiveExpression, GoUnaryExpr.class);
    PsiElement operator = unaryExpr != null ? unaryExpr.getOperator() : null;
    IElementType elementType = operator != null ? operator.getNode().getElementType() : null;
    if (!GoTypes.ARROW.equals(elementType)) {
      // The message depends on whether the case assigns: case x := f(): gets the
      // receive-on-right-hand-side message, while case f(): gets the general one.
      GoInspectionMessage message = (receiveStatement.getAssign() != null || receiveStatement.getVarAssign() != null)
                                    ? GoInspectionMessage.message("Select assignment must have receive on right hand side")
                                    : GoInspectionMessage.message("Select case must be receive, send or assign receive");
      myHolder.createErrorAnnotation(receiveExpression, message);
      return false;
    }
    return true;
  }
}
