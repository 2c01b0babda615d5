/*
 * PSI element for a struct type. It exposes the keyword, braces and field declarations as direct
 * children. GoPsiImplUtil gives the field definitions, which GoReference searches for a key in a
 * struct literal.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoStructTypeImpl extends GoTypeImpl implements GoStructType {
  public GoStructTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitStructType(this);
  }

  @Override @Nullable
  public PsiElement getStruct() {
    return findChildByType(GoTypes.STRUCT);
  }

  @Override @Nullable
  public PsiElement getLbrace() {
    return findChildByType(GoTypes.LBRACE);
  }

  @Override @Nullable
  public PsiElement getRbrace() {
    return findChildByType(GoTypes.RBRACE);
  }

  @Override @NotNull
  public List<GoFieldDeclaration> getFieldDeclarationList() {
    // The list holds whole declarations as direct children in tree order. A declaration may define
    // several names, so its length need not match the number of fields.
    return findChildrenByClass(GoFieldDeclaration.class);
  }

  @Override @Nullable
  public List<GoNamedElement> getFieldDefinitions() {
    return GoPsiImplUtil.getFieldDefinitions(this);
  }
}
