/*
 * Node for a pointer type *T: MUL is the star token and getType the pointed-to type, which is null
 * when nothing follows the star. Many GoPsiImplUtil helpers strip one such layer to reach a
 * receiver type or base type.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPointerTypeImpl extends GoTypeImpl implements GoPointerType {
  public GoPointerTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitPointerType(this);
  }

  @Override @Nullable
  public PsiElement getMul() {
    return findChildByType(GoTypes.MUL);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }
}
