/*
 * Reports Go select-statement errors through the shared annotation holder. Each comm clause is
 * either collected as a default clause or, when its comm case holds a receive statement, checked
 * on the spot. A receive statement is checked in a fixed order: its received expression must be a
 * unary arrow expression, and only if it is are the assignment forms checked. The collected
 * default clauses are handed to a shared reporter after the loop, once every clause has been seen.
 */
package com.selradex.highlighting.errors;

import com.selradex.GoTypes;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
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

/**
 * "Select statements" chapter of The Go Programming Language Specification
 */
public class GoSelectStatementSpecChecker extends GoSpecCheckerBase<GoSelectStatement> {
  public GoSelectStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }
  
  /**
   * Checks multiple default clauses and the receive statements of comm clauses.
   */
  @Override
  public void check(@NotNull GoSelectStatement selectStatement) {
    // Defaults are gathered across the whole loop because a duplicate can only be judged once all
    // clauses are known.
    List<GoCaseClause> defaultCaseClauses = new SmartList<>();
    
    for (GoCommClause commClause : selectStatement.getCommClauseList()) {
      if (commClause.getDefault() != null) {
        defaultCaseClauses.add(commClause);
        // A default clause has no comm case, so there is nothing further to check for it.
        continue;
      }
      GoCommCase commCase = commClause.getCommCase();
      // A missing comm case, or one without a receive statement, leaves this null and the clause
      // is skipped.
      GoRecvStatement recvStatement = commCase != null ? commCase.getRecvStatement() : null;
      if (recvStatement != null) {
        checkReceiveStatement(recvStatement);
      }
    }
    
    // With two default clauses the size is 2 and all of them are passed on together, while zero or
    // one default passes silently.
    if (defaultCaseClauses.size() > 1) {
      GoSpecCheckerUtil.reportMultipleDefaults("select", defaultCaseClauses, myHolder);
    }
  }
  
  /**
   * Checks assignment and short variable declaration in receive statement.
   */
  private void checkReceiveStatement(@NotNull GoRecvStatement receiveStatement) {
    // When the received expression is invalid an error is already placed on it, so stopping here
    // avoids stacking more errors on the same statement.
    if (!checkReceiveExpression(receiveStatement)) {
      return;
    }
    
    // Short-declaration form: the receive statement is passed as a var spec so the
    // short-variable-declaration checker's no-new-variables rule applies to it too.
    if (receiveStatement.getVarAssign() != null) {
      GoSpecCheckerUtil.checkAssignmentCountMismatch(receiveStatement, receiveStatement.getVarDefinitionList(), 
                                                     receiveStatement.getRightExpressionsList(), myHolder);
      GoShortVariableDeclarationSpecChecker.checkNoNewVarsInShortVarDeclaration(receiveStatement, myHolder);
    }
    else if (receiveStatement.getAssign() != null) {
      List<GoExpression> left = receiveStatement.getLeftExpressionsList();
      // The count check runs only if the left-hand side passes, so a bad target is not also
      // reported as a count mismatch.
      if (!GoSpecCheckerUtil.checkLeftHandSideOfAssignment(left, myHolder)) return;
      GoSpecCheckerUtil.checkAssignmentCountMismatch(receiveStatement, left, receiveStatement.getRightExpressionsList(), myHolder);
    }
  }
  
  /**
   * Checks receive expression ("&lt;-chan" is the only valid) in receive statement.
   */
  private boolean checkReceiveExpression(@NotNull GoRecvStatement receiveStatement) {
    GoExpression receiveExpression = GoPsiImplUtil.unwrapParentheses(receiveStatement.getRecvExpression());
    // An absent expression counts as valid, which lets the assignment checks still run on the rest
    // of the statement.
    if (receiveExpression == null) return true;
    
    // For a non-unary expression, tryCast gives null and the nulls carry through to elementType,
    // which then fails the arrow comparison below.
    GoUnaryExpr unaryExpr = ObjectUtils.tryCast(receiveExpression, GoUnaryExpr.class);
    PsiElement operator = unaryExpr != null ? unaryExpr.getOperator() : null;
    IElementType elementType = operator != null ? operator.getNode().getElementType() : null;
    if (!GoTypes.ARROW.equals(elementType)) {
      // A bare case with neither assignment token gets the invalid-case message, while an
      // assignment form gets the invalid-assignment message.
      GoInspectionMessage message = receiveStatement.getAssign() == null && receiveStatement.getVarAssign() == null 
                  ? GoInspectionMessageWithI18n.message("go.error.annotator.invalid.select.case")
                  : GoInspectionMessageWithI18n.message("go.error.annotator.invalid.select.assignment");
      myHolder.newErrorAnnotation(receiveExpression, message).create();
      // False tells the caller to skip the assignment checks for this statement.
      return false;
    }
    return true;
  }
}
