/*
 * Node class for an embedded struct field, which has no name written of its own. It is still a
 * named element: its type comes from its GoType child, and its identifier and type reference are
 * worked out by GoPsiImplUtil from this node.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAnonymousFieldDefinitionImpl extends GoNamedElementImpl implements GoAnonymousFieldDefinition {
  public GoAnonymousFieldDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitAnonymousFieldDefinition(this);
  }

  /**
   * The child that is a GoType, or null when there is none.
   */
  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  /**
   * Returns the same node as getType; no other type is looked for.
   */
  @Override @Nullable
  public GoType getRawType() {
    return getType();
  }

  /**
   * Left to GoPsiImplUtil, which works out the identifier from this node since no name is written.
   */
  @Override @Nullable
  public PsiElement getIdentifier() {
    return GoPsiImplUtil.getIdentifier(this);
  }

  /**
   * Also left to GoPsiImplUtil, so it stays consistent with getIdentifier.
   */
  @Override @Nullable
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    return GoPsiImplUtil.getTypeReferenceExpression(this);
  }
}
