/*
 * PSI node for a const declaration: the const keyword, parentheses for the grouped form, and its
 * specs.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoConstDeclarationImpl extends GoCompositeElementImpl implements GoConstDeclaration {
  public GoConstDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitConstDeclaration(this);
  }

  @Override @Nullable
  public PsiElement getConst() {
    return findChildByType(GoTypes.CONST);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  /**
   * Direct GoConstSpec children in source order, as a new list that is empty when no spec was
   * parsed.
   */
  @Override @NotNull
  public List<GoConstSpec> getConstSpecList() {
    return findChildrenByClass(GoConstSpec.class);
  }

  /**
   * Delegates to GoPsiImplUtil and, unlike getConstSpecList, is declared nullable, so callers must
   * check for null.
   */
  @Override @Nullable
  public List<GoConstSpec> getSpecList() {
    return GoPsiImplUtil.getSpecList(this);
  }
}
