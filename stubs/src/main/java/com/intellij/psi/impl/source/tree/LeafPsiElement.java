// Host stand-in (stubs/): a token that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(@NotNull IElementType type, @NotNull CharSequence text) { super(type, text); }

  @Override public ASTNode getNode() { return this; }
  @Override public PsiElement getPsi() { return this; }
  @Override public PsiElement @NotNull [] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public String toString() { return "PsiElement(" + getElementType() + ")"; }
}
