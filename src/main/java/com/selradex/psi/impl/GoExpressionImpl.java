/*
 * Base of expression nodes; it takes the type GoPsiImplUtil works out and replaces it in one case:
 * an untyped numeric argument of the builtin real or imag is typed as an untyped complex, so in
 * real(1) the 1 is seen as complex.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoExpressionImpl extends GoCompositeElementImpl implements GoExpression {
  public GoExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public GoType getGoType(@Nullable ResolveState context) {
    GoType type = GoPsiImplUtil.getGoType(this, context);
    // An untyped numeric constant that real or imag takes is an untyped complex constant, as Go types it.
    PsiElement call = getParent() instanceof GoArgumentList ? getParent().getParent() : null;
    return type instanceof GoLightType.LightUntypedNumericType && call instanceof GoCallExpr &&
           GoPsiUtil.isBuiltinFunctionCall((GoCallExpr)call, "real", "imag") ? GoPsiImplUtil.untyped(this, "complex128", "complex", true) : type;
  }
}
