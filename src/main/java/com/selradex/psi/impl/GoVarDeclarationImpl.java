/*
 * Represents a var declaration: the var keyword, optional parentheses and the var specs found
 * among its children. accept dispatches to visitVarDeclaration. getSpecList and addSpec do no work
 * here; both pass their arguments on to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoVarDeclarationImpl extends GoCompositeElementImpl implements GoVarDeclaration {
  public GoVarDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitVarDeclaration(this);
  }

  @Override @Nullable
  public PsiElement getVar() {
    return findChildByType(GoTypes.VAR);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    // Null when a single spec is written without parentheses, as in var x = 1; the same holds for
    // getRparen.
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Override @NotNull
  public List<GoVarSpec> getVarSpecList() {
    // Declared @NotNull, so callers iterate the specs without a null check, unlike getSpecList
    // below.
    return findChildrenByClass(GoVarSpec.class);
  }

  @Override @Nullable
  public List<GoVarSpec> getSpecList() {
    return GoPsiImplUtil.getSpecList(this);
  }

  @Override @Nullable
  public GoVarSpec addSpec(@NotNull String name, @Nullable String type, @Nullable String value, @Nullable GoVarSpec anchor) {
    return GoPsiImplUtil.addSpec(this, name, type, value, anchor);
  }
}
