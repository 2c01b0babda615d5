/*
 * PSI element for a short variable declaration. It extends the variable-spec element for its
 * definition list, which GoReference.declaredIn searches for the statements after it.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoShortVarDeclarationImpl extends GoVarSpecImpl implements GoShortVarDeclaration {
  public GoShortVarDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitShortVarDeclaration(this);
  }

  @Override @Nullable
  public PsiElement getVarAssign() {
    return findChildByType(GoTypes.VAR_ASSIGN);
  }
}
