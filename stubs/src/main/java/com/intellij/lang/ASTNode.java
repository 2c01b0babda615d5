// Host stand-in (stubs/): a node of the syntax tree.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElements;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  @NotNull IElementType getElementType();
  @NotNull String getText();
  @NotNull CharSequence getChars();
  int getTextLength();
  int getStartOffset();
  int getStartOffsetInParent();
  @NotNull TextRange getTextRange();
  ASTNode getTreeParent();
  ASTNode getFirstChildNode();
  ASTNode getLastChildNode();
  ASTNode getTreeNext();
  ASTNode getTreePrev();
  ASTNode @NotNull [] getChildren(TokenSet filter);
  ASTNode findChildByType(@NotNull IElementType type);
  ASTNode findChildByType(@NotNull IElementType type, ASTNode anchor);
  ASTNode findLeafElementAt(int offset);
  void addChild(@NotNull ASTNode child, ASTNode anchorBefore);
  void addChildren(@NotNull ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore);
  void removeChild(@NotNull ASTNode child);
  void removeRange(@NotNull ASTNode first, ASTNode firstToNotRemove);
  void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild);
  ASTNode copyElement();
  PsiElement getPsi();

  /** Adds a token of the type and text before the anchor (at the end without one). */
  default void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, ASTNode anchorBefore) {
    addChild(LeafElements.create(leafType, leafText), anchorBefore);
  }
}
