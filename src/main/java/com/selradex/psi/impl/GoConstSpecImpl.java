/*
 * PSI node for one const spec: the defined names, a type and an "=" with value expressions. Name
 * lists and expressions come straight from direct children. The nullable variants, and deleting
 * one definition, are handled by GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoConstSpecImpl extends GoCompositeElementImpl implements GoConstSpec {
  public GoConstSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitConstSpec(this);
  }

  @Override @NotNull
  public List<GoConstDefinition> getConstDefinitionList() {
    // A new list of the names in source order; for "a, b = 1, 2" it holds a and b.
    return findChildrenByClass(GoConstDefinition.class);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override @Nullable
  public PsiElement getAssign() {
    return findChildByType(GoTypes.ASSIGN);
  }

  /**
   * For "a, b = 1, 2" it holds 1 and 2; it is empty for a spec written with no expressions.
   */
  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    return findChildrenByClass(GoExpression.class);
  }

  @Override @Nullable
  public List<GoConstDefinition> getDefinitionList() {
    return GoPsiImplUtil.getDefinitionList(this);
  }

  @Override @Nullable
  public List<GoExpression> getRightExpressionsList() {
    return GoPsiImplUtil.getRightExpressionsList(this);
  }

  @Override
  public void deleteDefinition(GoVarOrConstDefinition definition) {
    GoPsiImplUtil.deleteDefinition(this, definition);
  }
}
