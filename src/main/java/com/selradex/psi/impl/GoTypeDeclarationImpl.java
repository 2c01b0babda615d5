/*
 * PSI node for a type declaration, holding one type spec or a parenthesised group of them. The
 * token accessors read direct children and give null when a token is absent, as the parentheses
 * are wherever none were written. Removing a spec is delegated to GoPsiImplUtil.deleteTypeSpec,
 * which gets this declaration as the owner of the spec.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoTypeDeclarationImpl extends GoCompositeElementImpl implements GoTypeDeclaration {
  public GoTypeDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeDeclaration(this);
  }

  @Override @Nullable
  public PsiElement getType_() {
    return findChildByType(GoTypes.TYPE_);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Override @NotNull
  public List<GoTypeSpec> getTypeSpecList() {
    return findChildrenByClass(GoTypeSpec.class);
  }

  @Override
  public void deleteTypeSpec(@NotNull GoTypeSpec typeSpec) {
    GoPsiImplUtil.deleteTypeSpec(this, typeSpec);
  }
}
