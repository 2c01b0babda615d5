/*
 * PSI element for a plain or qualified name used as an expression. The identifier is a direct
 * child, while the qualifier, reference, resolved target and read or write access are worked out
 * by GoPsiImplUtil. Its reference is what GoReference's qualified lookup resolves step by step.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReferenceExpressionImpl extends GoExpressionImpl implements GoReferenceExpression {
  public GoReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitReferenceExpression(this);
  }

  @Override @Nullable
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Override @Nullable
  public GoQualifier getQualifier() {
    return GoPsiImplUtil.getQualifier(this);
  }

  @Override @Nullable
  public PsiReference getReference() {
    return GoPsiImplUtil.getReference(this);
  }

  @Override @Nullable
  public PsiElement resolve() {
    return GoPsiImplUtil.resolve(this);
  }

  @Override @NotNull
  public ReadWriteAccessDetector.Access getReadWriteAccess() {
    return GoPsiImplUtil.getReadWriteAccess(this);
  }
}
