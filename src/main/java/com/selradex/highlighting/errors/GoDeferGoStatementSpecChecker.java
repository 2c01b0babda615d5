/*
 * Checks the expression after a go or defer keyword, using one code path for both statement kinds;
 * the keyword only changes the messages. Anything that is not a call is reported, with an unwrap
 * fix for parentheses and an add-parens fix for function-typed values. A call is then rejected if
 * it is a conversion, or if it calls a function that the expression-statement checker forbids as a
 * statement.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoDeferGoInspection;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoUnwrapParensQuickFix;
import com.intellij.codeInspection.LocalQuickFix;

import org.jetbrains.annotations.NotNull;

public class GoDeferGoStatementSpecChecker extends GoSpecCheckerBase<GoStatement> {
  public GoDeferGoStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoStatement statement) {
    // Only go and defer statements are expected; anything that isn't a go statement is cast to
    // GoDeferStatement below.
    assert statement instanceof GoGoStatement || statement instanceof GoDeferStatement;
    String statementType = statement instanceof GoGoStatement ? "go" : "defer";
    GoExpression expression = statement instanceof GoGoStatement
                              ? ((GoGoStatement)statement).getExpression()
                              : ((GoDeferStatement)statement).getExpression();
    if (expression == null) {
      return;
    }

    if (!(expression instanceof GoCallExpr) && !(expression instanceof GoBuiltinCallExpr)) {
      // A parenthesized call such as 'defer (f())' gets this error with an unwrap fix, and then
      // the general error below as well, so it carries two annotations.
      if (expression instanceof GoParenthesesExpr) {
        myHolder.createErrorAnnotation(
          expression,
          GoInspectionMessage.message("Expression in %s must not be parenthesized", statementType),
          new GoUnwrapParensQuickFix(expression));
      }

      // The add-parens fix is offered only when the value has a function type, as with 'go f';
      // other values get the error with no fix.
      LocalQuickFix[] fixes = expression.getGoType(null) instanceof GoFunctionType 
                ? fixes(new GoDeferGoInspection.GoAddParensQuickFix()) 
                : null;
      myHolder.createErrorAnnotation(expression,
                                     GoInspectionMessage.message("Expression in %s must be function call", statementType),
                                     fixes);
      return;
    }
    // The conversion test comes first, so 'defer int(x)' gets the conversion message rather than
    // the generic one.
    if (GoPsiUtil.isConversionExpression(expression)) {
      myHolder.createErrorAnnotation(expression, GoInspectionMessage.message("%s requires function call, not conversion", statementType));
    }
    else if (!GoExpressionStatementSpecChecker.isPermittedAsStatement(expression)) {
      myHolder.createErrorAnnotation(expression, GoInspectionMessage.message("This function cannot be called in %s statement", statementType));
    }
  }
}
