// Host stand-in (stubs/): a token of the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class LeafElement extends TreeElement {
  private final String myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @NotNull @Override public String getText() { return myText; }
  @Override public int getTextLength() { return myText.length(); }

  @Override public ASTNode findLeafElementAt(int offset) {
    return offset >= 0 && offset < myText.length() ? this : null;
  }

  @Override public TreeElement copyElement() { return LeafElements.create(getElementType(), myText); }
}
