/*
 * PSI node for one clause of a type switch: a case token with a type, or a default token, then a
 * colon and statements. The token and type accessors read direct children and give null when a
 * part is absent. getStatementList gives an empty list, never null, for a clause with no
 * statements.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoTypeCaseClauseImpl extends GoCompositeElementImpl implements GoTypeCaseClause {
  public GoTypeCaseClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeCaseClause(this);
  }

  @Override @Nullable
  public PsiElement getCase() {
    return findChildByType(GoTypes.CASE);
  }

  @Override @Nullable
  public PsiElement getDefault() {
    return findChildByType(GoTypes.DEFAULT);
  }

  @Override @Nullable
  public PsiElement getColon() {
    return findChildByType(GoTypes.COLON);
  }

  @Override @Nullable
  public GoType getType() {
    // The first direct child that is a GoType, or null when there is none.
    return findChildByClass(GoType.class);
  }

  @Override @NotNull
  public List<GoStatement> getStatementList() {
    return findChildrenByClass(GoStatement.class);
  }
}
