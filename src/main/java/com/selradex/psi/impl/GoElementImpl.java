/*
 * PSI node for an element made of an optional key and colon followed by a value; each part is
 * looked up among the node's direct children on every call and is null when absent, and accept
 * hands the node to the visitor's visitElement.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoElementImpl extends GoCompositeElementImpl implements GoElement {
  public GoElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override @Nullable
  public GoKey getKey() {
    // Null when the element has no key; the colon is then absent as well.
    return findChildByClass(GoKey.class);
  }

  @Override @Nullable
  public PsiElement getColon() {
    return findChildByType(GoTypes.COLON);
  }

  @Override @Nullable
  public GoValue getValue() {
    return findChildByClass(GoValue.class);
  }
}
