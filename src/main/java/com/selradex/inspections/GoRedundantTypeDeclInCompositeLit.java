package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoDeleteAmpersandAndTypeInCompositeLitQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the type of a composite literal written as a value of an array, slice or map literal
 * whose value type it is: T{...} where the values are T, &T{...} where they are *T; the spec lets
 * both be written {...} (as gofmt -s does).
 */
public class GoRedundantTypeDeclInCompositeLit extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCompositeLit(@NotNull GoCompositeLit o) {
        GoType valueType = GoTypeUtil.getExpectedValueType(o);
        GoLiteralValue literalValue = o.getLiteralValue();
        if (valueType == null || literalValue == null) return;
        for (GoElement element : literalValue.getElementList()) {
          GoValue value = element.getValue();
          GoExpression expression = value != null ? value.getExpression() : null;
          if (expression == null || !canOmitDeclarationType(valueType, expression.getGoType(null), value)) continue;
          GoCompositeLit inner = compositeLit(expression);
          if (inner.getLiteralValue() == null) continue;
          // &T{...}: the problem is on "&T" and the fix replaces the whole expression; T{...}: on T
          PsiElement anchor = expression instanceof GoUnaryExpr ? expression : inner.getType();
          int length = anchor == expression ? inner.getStartOffsetInParent() + inner.getLiteralValue().getStartOffsetInParent()
                                            : anchor.getTextLength();
          holder.registerProblem(anchor, message("Redundant type declaration #loc"), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                 TextRange.create(0, length), new GoDeleteAmpersandAndTypeInCompositeLitQuickFix());
        }
      }
    };
  }

  /**
   * A value of a composite literal whose values are of compLitType may leave out its type: it is a
   * composite literal T{...} of that type, or &T{...} where the type is *T.
   */
  public static boolean canOmitDeclarationType(@Nullable GoType compLitType, @Nullable GoType elementType, @Nullable GoValue value) {
    GoCompositeLit literal = value != null ? compositeLit(value.getExpression()) : null;
    return compLitType != null && elementType != null && literal != null && literal.getType() != null &&
           GoTypeUtil.identical(compLitType, elementType, value);
  }

  /** The composite literal written as the expression or as the operand of & in it. */
  @Nullable
  private static GoCompositeLit compositeLit(@Nullable GoExpression expression) {
    GoUnaryExpr unary = ObjectUtils.tryCast(expression, GoUnaryExpr.class);
    if (unary != null) return unary.getBitAnd() != null ? ObjectUtils.tryCast(unary.getExpression(), GoCompositeLit.class) : null;
    return ObjectUtils.tryCast(expression, GoCompositeLit.class);
  }
}
