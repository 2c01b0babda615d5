/*
 * PSI node for one select clause: a case part or the default keyword, a colon, and then the
 * statements of that clause.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoCommClauseImpl extends GoCompositeElementImpl implements GoCommClause {
  public GoCommClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitCommClause(this);
  }

  /**
   * Null when no case part was parsed; a default clause shows instead through getDefault.
   */
  @Override @Nullable
  public GoCommCase getCommCase() {
    return findChildByClass(GoCommCase.class);
  }

  @Override @Nullable
  public PsiElement getDefault() {
    return findChildByType(GoTypes.DEFAULT);
  }

  @Override @Nullable
  public PsiElement getColon() {
    return findChildByType(GoTypes.COLON);
  }

  /**
   * A new list in source order of the statements directly under the clause, empty when nothing
   * follows the colon.
   */
  @Override @NotNull
  public List<GoStatement> getStatementList() {
    return findChildrenByClass(GoStatement.class);
  }
}
