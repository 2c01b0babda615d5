/*
 * Classifies an expression as NIL, NOT_NIL or UNKNOWN from its form alone, with no flow
 * information. Composite, function and string literals, address-of, and the builtins new and make
 * give NOT_NIL. The builtin nil gives NIL. Calls to errors.New or fmt.Errorf, matched by package
 * path and name, give NOT_NIL. GoDataFlowUtil.findVarNotEqNil uses this to find the nil side of a
 * comparison.
 */
package com.selradex.dataflow;

import com.selradex.GoTypes;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** The nilness an expression has whatever runs before it. */
public final class GoNilnessFunction {
  /** Functions of the standard library that always give a new non-nil error. */
  private static final Set<String> ERROR_CONSTRUCTORS = Set.of("errors.New", "fmt.Errorf");

  private GoNilnessFunction() {}

  @NotNull
  public static GoNilness getExpressionNilness(@Nullable GoExpression expression) {
    // Parentheses are stripped first, so (nil) counts the same as nil.
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    if (e instanceof GoCompositeLit || e instanceof GoFunctionLit || e instanceof GoStringLiteral) return GoNilness.NOT_NIL;
    // Taking an address (&x) always gives a non-nil pointer.
    if (e instanceof GoUnaryExpr && PsiUtilCore.getElementType(((GoUnaryExpr)e).getOperator()) == GoTypes.BIT_AND) return GoNilness.NOT_NIL;
    GoReferenceExpression builtin = e instanceof GoBuiltinCallExpr && ((GoBuiltinCallExpr)e).isTrulyBuiltin() ? ((GoBuiltinCallExpr)e).getExpression() : null;
    if (builtin != null && (builtin.textMatches("new") || builtin.textMatches("make"))) return GoNilness.NOT_NIL;
    // The text alone is not enough, because nil can be shadowed by a local name; the reference
    // must also resolve to the builtin.
    if (e instanceof GoReferenceExpression && "nil".equals(e.getText()) && GoPsiImplUtil.builtin(((GoReferenceExpression)e).resolve())) {
      return GoNilness.NIL;
    }
    if (e instanceof GoCallExpr && ((GoCallExpr)e).getExpression() instanceof GoReferenceExpression) {
      PsiElement function = ((GoReferenceExpression)((GoCallExpr)e).getExpression()).resolve();
      GoFile file = function != null && function.getContainingFile() instanceof GoFile ? (GoFile)function.getContainingFile() : null;
      // The key joins the callee file's import path and the called name, so "fmt" and "Errorf"
      // give "fmt.Errorf". A function of the same name in another package gets a different path
      // and stays UNKNOWN.
      String name = file != null ? file.getImportPath(false) + "." + ((GoReferenceExpression)((GoCallExpr)e).getExpression()).getIdentifier().getText() : null;
      if (name != null && ERROR_CONSTRUCTORS.contains(name)) return GoNilness.NOT_NIL;
    }
    return GoNilness.UNKNOWN;
  }
}
