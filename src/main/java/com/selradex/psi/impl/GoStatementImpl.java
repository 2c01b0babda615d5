/*
 * Common base for statement elements.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoStatement;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public abstract class GoStatementImpl extends GoCompositeElementImpl implements GoStatement {
  public GoStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
