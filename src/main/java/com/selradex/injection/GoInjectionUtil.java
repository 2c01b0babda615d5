/*
 * Checks whether a PSI element, possibly wrapped in parentheses, is the argument at a given index
 * of a call, and if so passes the call's callee reference and the call itself to a consumer. A
 * true result means only that the position matched, so the caller can stop trying other indexes;
 * the consumer may still not have been invoked.
 */
package com.selradex.injection;

import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairConsumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class GoInjectionUtil {
  static boolean injectIntoArgument(int argumentNumber, @NotNull PsiElement host,
                                    @NotNull PairConsumer<? super GoReferenceExpression, ? super GoCallExpr> injector) {
    PsiElement topMostExpression = host;
    PsiElement argumentList = host.getParent();
    // Climb through nested parentheses so that in f(("q")) the literal still counts, leaving
    // topMostExpression as the outermost parenthesised expression, which is the element the
    // argument list actually holds.
    while (argumentList instanceof GoParenthesesExpr) {
      topMostExpression = argumentList;
      argumentList = argumentList.getParent();
    }
    if (!(argumentList instanceof GoArgumentList)) return false;
    List<GoExpression> expressionList = ((GoArgumentList)argumentList).getExpressionList();
    // The call needs at least argumentNumber + 1 arguments; for example index 2 requires three.
    if (expressionList.isEmpty() || expressionList.size() < argumentNumber + 1) return false;
    // Identity comparison, so only the exact PSI node at that index matches, not an equal-looking
    // argument elsewhere.
    if (expressionList.get(argumentNumber) == topMostExpression) {
      GoCallExpr callExpression = ObjectUtils.tryCast(argumentList.getParent(), GoCallExpr.class);
      if (callExpression == null) return false;
      GoReferenceExpression referenceExpression = ObjectUtils.tryCast(callExpression.getExpression(), GoReferenceExpression.class);
      if (referenceExpression != null) {
        injector.consume(referenceExpression, callExpression);
      }
      // Still true when the callee is not a plain reference, for example f()(x), so the position
      // counts as handled without injecting.
      return true;
    }
    return false;
  }
}
