/*
 * Node for the package clause at the top of a Go file, package name. The keyword and the
 * identifier are its token children. The name is the identifier's text, or null when the
 * identifier is missing, computed by GoPsiImplUtil.getName.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPackageClauseImpl extends GoCompositeElementImpl implements GoPackageClause {
  public GoPackageClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitPackageClause(this);
  }

  @Override @Nullable
  public PsiElement getPackage() {
    return findChildByType(GoTypes.PACKAGE);
  }

  @Override @Nullable
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Override @Nullable
  public String getName() {
    return GoPsiImplUtil.getName(this);
  }
}
