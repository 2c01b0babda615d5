// Host stand-in (stubs/): an inner node of the tree. Its PSI is made by the language's
// ParserDefinition. Changes bubble up to the file, which keeps its Document in step.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class CompositeElement extends TreeElement {
  private TreeElement myFirst;
  private TreeElement myLast;
  private int myCachedLength = -1;
  PsiElement myPsi;

  public CompositeElement(@NotNull IElementType type) { super(type); }

  @Override public TreeElement getFirstChildNode() { return myFirst; }
  @Override public TreeElement getLastChildNode() { return myLast; }

  @NotNull @Override public String getText() {
    StringBuilder sb = new StringBuilder();
    appendText(sb);
    return sb.toString();
  }

  private void appendText(StringBuilder sb) {
    for (TreeElement c = myFirst; c != null; c = c.myNext) {
      if (c instanceof CompositeElement) ((CompositeElement)c).appendText(sb); else sb.append(c.getText());
    }
  }

  @Override public int getTextLength() {
    if (myCachedLength < 0) {
      int length = 0;
      for (TreeElement c = myFirst; c != null; c = c.myNext) length += c.getTextLength();
      myCachedLength = length;
    }
    return myCachedLength;
  }

  @Override public ASTNode findLeafElementAt(int offset) {
    int start = 0;
    for (TreeElement c = myFirst; c != null; c = c.myNext) {
      int length = c.getTextLength();
      if (offset < start + length) return c.findLeafElementAt(offset - start);
      start += length;
    }
    return null;
  }

  /** Appends a parsed child without change notification. */
  public void rawAddChild(@NotNull TreeElement child) { link(child, null); }

  private void link(TreeElement child, TreeElement before) {
    if (child.myParent != null) child.myParent.unlink(child);
    child.myParent = this;
    if (before == null) {
      child.myPrev = myLast;
      child.myNext = null;
      if (myLast != null) myLast.myNext = child; else myFirst = child;
      myLast = child;
    }
    else {
      child.myPrev = before.myPrev;
      child.myNext = before;
      if (before.myPrev != null) before.myPrev.myNext = child; else myFirst = child;
      before.myPrev = child;
    }
  }

  private void unlink(TreeElement child) {
    if (child.myPrev != null) child.myPrev.myNext = child.myNext; else myFirst = child.myNext;
    if (child.myNext != null) child.myNext.myPrev = child.myPrev; else myLast = child.myPrev;
    child.myParent = null;
    child.myPrev = child.myNext = null;
  }

  /**
   * Unlike the platform, where tree changes need a write action and send PSI change events to
   * listeners, this stub checks no lock and only bumps the modification count and tells the root
   * through rootChanged.
   */
  @Override public void addChild(@NotNull ASTNode child, ASTNode anchorBefore) {
    CompositeElement oldParent = ((TreeElement)child).myParent;
    link((TreeElement)child, (TreeElement)anchorBefore);
    if (oldParent != null) oldParent.subtreeChanged();
    subtreeChanged();
  }

  @Override public void addChildren(@NotNull ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
    CompositeElement oldParent = ((TreeElement)firstChild).myParent;
    for (TreeElement c = (TreeElement)firstChild; c != null && c != firstChildToNotAdd; ) {
      TreeElement next = c.myNext;
      link(c, (TreeElement)anchorBefore);
      c = next;
    }
    if (oldParent != null) oldParent.subtreeChanged();
    subtreeChanged();
  }

  @Override public void removeChild(@NotNull ASTNode child) {
    unlink((TreeElement)child);
    subtreeChanged();
  }

  @Override public void removeRange(@NotNull ASTNode first, ASTNode firstToNotRemove) {
    for (TreeElement c = (TreeElement)first; c != null && c != firstToNotRemove; ) {
      TreeElement next = c.myNext;
      unlink(c);
      c = next;
    }
    subtreeChanged();
  }

  @Override public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    CompositeElement oldParent = ((TreeElement)newChild).myParent;
    link((TreeElement)newChild, (TreeElement)oldChild);
    unlink((TreeElement)oldChild);
    if (oldParent != null) oldParent.subtreeChanged();
    subtreeChanged();
  }

  /** Replaces every child with the children of another node (used to reparse in place). */
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode other) {
    while (myFirst != null) unlink(myFirst);
    addChildren(other.getFirstChildNode(), null, null);
  }

  protected void subtreeChanged() {
    incModificationCount();
    for (CompositeElement e = this; e != null; e = e.myParent) {
      e.myCachedLength = -1;
      if (e.myParent == null) e.rootChanged();
    }
  }

  /** Called on the root after a change below it. */
  protected void rootChanged() {}

  @Override public TreeElement copyElement() {
    CompositeElement copy = new CompositeElement(getElementType());
    for (TreeElement c = myFirst; c != null; c = c.myNext) copy.rawAddChild(c.copyElement());
    return copy;
  }

  @Override public PsiElement getPsi() {
    if (myPsi == null) {
      if (getElementType() == TokenType.ERROR_ELEMENT) {
        myPsi = new PsiErrorElementImpl(this);
      }
      else {
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
        if (definition == null) throw new IllegalStateException("No parser definition for " + getElementType());
        myPsi = definition.createElement(this);
      }
    }
    return myPsi;
  }

  public void setPsi(PsiElement psi) { myPsi = psi; }
}
