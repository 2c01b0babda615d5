// Host stand-in (stubs/): the common part of leaf and composite tree nodes: links to parent and
// siblings, offsets computed from the text lengths of the nodes before.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode {
  private static long ourModificationCount;
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private long myOffsetStamp = -1;
  private int myCachedOffset;

  protected TreeElement(@NotNull IElementType type) { myType = type; }

  static void incModificationCount() { ourModificationCount++; }

  /** Counts the changes of every tree; new trees count too. */
  public static long getModificationCount() { return ourModificationCount; }

  @NotNull @Override public IElementType getElementType() { return myType; }
  @Override public CompositeElement getTreeParent() { return myParent; }
  @Override public TreeElement getTreeNext() { return myNext; }
  @Override public TreeElement getTreePrev() { return myPrev; }
  @Override public ASTNode getFirstChildNode() { return null; }
  @Override public ASTNode getLastChildNode() { return null; }

  @NotNull @Override public CharSequence getChars() { return getText(); }

  /**
   * Sums the lengths of all earlier siblings on every call; the platform caches this offset in the
   * node instead.
   */
  @Override public int getStartOffsetInParent() {
    int offset = 0;
    for (TreeElement e = myPrev; e != null; e = e.myPrev) offset += e.getTextLength();
    return offset;
  }

  @Override public int getStartOffset() {
    if (myOffsetStamp != ourModificationCount) {
      myCachedOffset = myParent == null ? 0 : myParent.getStartOffset() + getStartOffsetInParent();
      myOffsetStamp = ourModificationCount;
    }
    return myCachedOffset;
  }

  @NotNull @Override public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override public ASTNode @NotNull [] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (filter == null || filter.contains(c.getElementType())) result.add(c);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override public ASTNode findChildByType(@NotNull IElementType type) { return findChildByType(type, null); }

  @Override public ASTNode findChildByType(@NotNull IElementType type, ASTNode anchor) {
    for (ASTNode c = anchor != null ? anchor : getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c.getElementType() == type) return c;
    }
    return null;
  }

  @Override public void addChild(@NotNull ASTNode child, ASTNode anchorBefore) { throw new UnsupportedOperationException(); }
  @Override public void addChildren(@NotNull ASTNode first, ASTNode firstNotToAdd, ASTNode anchorBefore) { throw new UnsupportedOperationException(); }
  @Override public void removeChild(@NotNull ASTNode child) { throw new UnsupportedOperationException(); }
  @Override public void removeRange(@NotNull ASTNode first, ASTNode firstToNotRemove) { throw new UnsupportedOperationException(); }
  @Override public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) { throw new UnsupportedOperationException(); }

  @Override public abstract TreeElement copyElement();

  /** The root of the tree this node is in. */
  @NotNull public TreeElement getRoot() {
    TreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e;
  }

  @Override public String toString() { return getClass().getSimpleName() + "(" + myType + ")"; }
}
