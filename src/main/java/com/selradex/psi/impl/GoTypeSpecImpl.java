/*
 * PSI node for one type spec, the named element inside a type declaration. Its name and assignment
 * token are looked up through findInSpecType rather than among its own children. Alias detection,
 * the methods declared on the type and the full method set with promoted members are computed by
 * GoPsiImplUtil and GoTypeUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoTypeSpecImpl extends GoNamedElementImpl implements GoTypeSpec {
  public GoTypeSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeSpec(this);
  }

  /** The name and the = of an alias stand in the spec type. */
  @Override @Nullable
  public PsiElement getIdentifier() {
    return findInSpecType(GoTypes.IDENTIFIER);
  }

  @Override @Nullable
  public PsiElement getAssign() {
    return findInSpecType(GoTypes.ASSIGN);
  }

  /**
   * Searches only the direct children of the spec type's AST node and returns their PSI; gives
   * null when there is no spec type or no child of that element type.
   */
  @Nullable
  private PsiElement findInSpecType(@NotNull IElementType type) {
    GoSpecType specType = getSpecType();
    ASTNode node = specType != null ? specType.getNode().findChildByType(type) : null;
    return node != null ? node.getPsi() : null;
  }

  @Override @Nullable
  public GoSpecType getSpecType() {
    return findChildByClass(GoSpecType.class);
  }

  @Override
  public boolean isTypeAlias() {
    return GoPsiImplUtil.isTypeAlias(this);
  }

  @Override @NotNull
  public List<GoMethodDeclaration> getMethods() {
    return GoPsiImplUtil.getMethodDeclarations(this);
  }

  @Override @NotNull
  public List<GoNamedSignatureOwner> getAllMethods() {
    // GoTypeUtil starts from the spec type with pointer receivers allowed and keeps the methods
    // found at every embedding depth.
    return GoTypeUtil.getAllMethods(this);
  }
}
