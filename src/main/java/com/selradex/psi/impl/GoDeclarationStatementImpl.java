/*
 * PSI statement wrapping a const, var or type declaration. A caller tests the three getters in
 * turn; each returns the first direct child of its kind or null.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeclarationStatementImpl extends GoStatementImpl implements GoDeclarationStatement {
  public GoDeclarationStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitDeclarationStatement(this);
  }

  @Override @Nullable
  public GoConstDeclaration getConstDeclaration() {
    return findChildByClass(GoConstDeclaration.class);
  }

  @Override @Nullable
  public GoVarDeclaration getVarDeclaration() {
    return findChildByClass(GoVarDeclaration.class);
  }

  @Override @Nullable
  public GoTypeDeclaration getTypeDeclaration() {
    return findChildByClass(GoTypeDeclaration.class);
  }
}
