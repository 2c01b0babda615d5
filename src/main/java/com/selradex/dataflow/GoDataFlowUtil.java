package com.selradex.dataflow;

import com.selradex.GoTypes;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Variables as the flow of a function sees them. */
public final class GoDataFlowUtil {
  private GoDataFlowUtil() {}

  /** The variable or parameter the reference reads, or null. */
  @Nullable
  public static GoNamedElement findVarDefinition(@Nullable GoReferenceExpression reference) {
    PsiElement target = reference != null ? reference.resolve() : null;
    return target instanceof GoVarDefinition || target instanceof GoParamDefinition ? (GoNamedElement)target : null;
  }

  /** For "v != nil" (or "nil != v"), the variable v; else null. */
  @Nullable
  public static GoNamedElement findVarNotEqNil(@Nullable GoConditionalExpr condition) {
    if (condition == null || PsiUtilCore.getElementType(condition.getOperator()) != GoTypes.NOT_EQ) return null;
    GoExpression left = GoPsiImplUtil.unwrapParentheses(condition.getLeft()), right = GoPsiImplUtil.unwrapParentheses(condition.getRight());
    GoExpression variable = GoNilnessFunction.getExpressionNilness(right) == GoNilness.NIL ? left
                            : GoNilnessFunction.getExpressionNilness(left) == GoNilness.NIL ? right : null;
    return variable instanceof GoReferenceExpression ? findVarDefinition((GoReferenceExpression)variable) : null;
  }

  /** Whether the reference stands in the function (or function literal) that declares the variable, not in one nested in it. */
  public static boolean isInSameFunctionBlock(@NotNull GoReferenceExpression reference, @NotNull GoNamedElement variable) {
    return PsiTreeUtil.getParentOfType(reference, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class)
           == PsiTreeUtil.getParentOfType(variable, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
  }
}
