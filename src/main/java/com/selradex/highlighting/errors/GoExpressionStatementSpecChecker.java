/*
 * Reports expression statements whose value is discarded, and supplies the rule for which calls
 * may stand alone, which the go/defer checker also uses. After parentheses are unwrapped, three
 * kinds of expression pass silently: permitted calls, unresolved references and arrow unary
 * expressions. Anything else gets an 'evaluated but not used' error, with fixes chosen by what the
 * expression is or resolves to.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoAddLocalVarForExpressionQuickFix;
import com.selradex.quickfix.GoFinishCallQuickFix;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoExpressionStatementSpecChecker extends GoSpecCheckerBase<GoExpression> {
  /**
   * Names whose results must be used; a call is refused only when the name also resolves to the
   * builtin or unsafe declaration.
   */
  private static final Set<String> NOT_PERMITTED_AS_STATEMENT_BUILTIN_FUNCTIONS = ContainerUtil.immutableSet(
    "append", "cap", "complex", "imag", "len", "real"
  );
  private static final Set<String> NOT_PERMITTED_AS_STATEMENT_UNSAFE_FUNCTIONS = ContainerUtil.immutableSet(
    "Alignof", "Sizeof", "Offsetof"
  );

  public GoExpressionStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoExpression statement) {
    GoExpression expression = statement.unwrapParentheses();
    // Resolved once and reused both for the early exit and for choosing fixes; it stays null for
    // non-references.
    PsiElement resolve = expression instanceof GoReferenceExpression ? ((GoReferenceExpression)expression).resolve() : null;

    // An unresolved reference is not reported here, and a unary expression with an arrow, such as
    // '<-ch', is accepted as a statement.
    if (((expression instanceof GoCallExpr || expression instanceof GoBuiltinCallExpr)
         && !GoPsiUtil.isConversionExpression(expression) && isPermittedAsStatement(expression))
        || (expression instanceof GoReferenceExpression && resolve == null)
        || expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getArrow() != null) {
      return;
    }

    // The message quotes the statement's own text, parentheses included; only a bare function
    // literal is named 'func literal' instead.
    GoInspectionMessage message = GoInspectionMessage.message("%s evaluated but not used",
                                                              statement instanceof GoFunctionLit ? "func literal" : statement.getText());
    List<IntentionAction> fixes = new SmartList<>();
    // A bare function or method reference, or a function literal, is offered both a local variable
    // and finishing the call. Any other non-call gets only the local variable, and a call gets no
    // fix.
    if (resolve instanceof GoFunctionOrMethodDeclaration || resolve instanceof GoMethodSpec || expression instanceof GoFunctionLit) {
      fixes.add(new GoAddLocalVarForExpressionQuickFix(statement));
      fixes.add(new GoFinishCallQuickFix(statement));
    }
    else if (!(expression instanceof GoCallExpr)) {
      fixes.add(new GoAddLocalVarForExpressionQuickFix(statement));
    }
    myHolder.createErrorAnnotation(statement, message, fixes.toArray(IntentionAction.EMPTY_ARRAY));
  }

  public static boolean isPermittedAsStatement(@NotNull GoExpression call) {
    assert call instanceof GoCallExpr || call instanceof GoBuiltinCallExpr;
    // A builtin-call node is forbidden only when isTrulyBuiltin holds; otherwise it may stand as a
    // statement.
    if (call instanceof GoBuiltinCallExpr) {
      return !((GoBuiltinCallExpr)call).isTrulyBuiltin();
    }
    // Only calls whose callee is a plain reference can be forbidden; a callee like 'f()' in
    // 'f()()' passes at once.
    GoExpression expression = ((GoCallExpr)call).getExpression().unwrapParentheses();
    if (!(expression instanceof GoReferenceExpression)) {
      return true;
    }
    GoReferenceExpression referenceExpression = (GoReferenceExpression)expression;
    String name = referenceExpression.getIdentifier().getText();
    // The cheap name test comes before resolving, so most calls never resolve here.
    if (!NOT_PERMITTED_AS_STATEMENT_BUILTIN_FUNCTIONS.contains(name) && !NOT_PERMITTED_AS_STATEMENT_UNSAFE_FUNCTIONS.contains(name)) {
      return true;
    }
    PsiElement resolve = referenceExpression.resolve();
    // A listed name passes when it resolves to a user declaration, so a local function named 'len'
    // is allowed. It is refused when it resolves to a builtin or to a declaration in the unsafe
    // file.
    return !GoPsiImplUtil.builtin(resolve) && (resolve == null || !GoPsiImplUtil.isUnsafeFile(resolve.getContainingFile()));
  }
}
