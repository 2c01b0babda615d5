/*
 * PSI node for a struct field tag: it sends visitors to visitTag and gives back its string literal
 * child, or null when the tag has none.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagImpl extends GoCompositeElementImpl implements GoTag {
  public GoTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTag(this);
  }

  @Override @Nullable
  public GoStringLiteral getStringLiteral() {
    return findChildByClass(GoStringLiteral.class);
  }
}
