/*
 * Represents a statement of the form label: statement, linking its GoLabelDefinition, the colon
 * and the statement the label marks.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLabeledStatementImpl extends GoStatementImpl implements GoLabeledStatement {
  public GoLabeledStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitLabeledStatement(this);
  }

  @Override @Nullable
  public GoLabelDefinition getLabelDefinition() {
    return findChildByClass(GoLabelDefinition.class);
  }

  @Override @Nullable
  public PsiElement getColon() {
    return findChildByType(GoTypes.COLON);
  }

  @Override @Nullable
  public GoStatement getStatement() {
    // A node is not its own child, so the first direct GoStatement child is the marked statement,
    // such as the for loop in outer: for {}.
    return findChildByClass(GoStatement.class);
  }
}
