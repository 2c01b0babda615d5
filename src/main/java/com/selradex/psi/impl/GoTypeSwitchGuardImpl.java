/*
 * PSI node for the guard of a type switch, the x.(type) part with an optional v := before it. Each
 * accessor reads direct children only and gives null for a missing part: the variable definition
 * and := token, the expression, the dot, the parentheses and the TYPE_ token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeSwitchGuardImpl extends GoCompositeElementImpl implements GoTypeSwitchGuard {
  public GoTypeSwitchGuardImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeSwitchGuard(this);
  }

  @Override @Nullable
  public GoVarDefinition getVarDefinition() {
    // Null when the guard binds no variable.
    return findChildByClass(GoVarDefinition.class);
  }

  @Override @Nullable
  public PsiElement getVarAssign() {
    return findChildByType(GoTypes.VAR_ASSIGN);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public PsiElement getDot() {
    return findChildByType(GoTypes.DOT);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getType_() {
    return findChildByType(GoTypes.TYPE_);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }
}
