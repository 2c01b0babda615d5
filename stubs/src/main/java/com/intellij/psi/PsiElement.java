// Host stand-in (stubs/): a PSI element. The tree operations are written once here, on top of the
// element's tree node (getNode()); light elements without a node override what they need.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  default TreeElement tree() {
    ASTNode node = getNode();
    if (node == null) throw new UnsupportedOperationException("No tree node: " + this);
    return (TreeElement)node;
  }

  private static PsiElement psi(ASTNode node) { return node == null ? null : node.getPsi(); }

  default Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null) throw new PsiInvalidElementAccessException(this, "Element is not in a file");
    return file.getProject();
  }

  @NotNull default Language getLanguage() { return tree().getElementType().getLanguage(); }
  default PsiManager getManager() { return PsiManager.getInstance(getProject()); }

  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode c = tree().getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c instanceof CompositeElement) result.add(c.getPsi());
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() { return psi(tree().getTreeParent()); }
  default PsiElement getFirstChild() { return psi(tree().getFirstChildNode()); }
  default PsiElement getLastChild() { return psi(tree().getLastChildNode()); }
  default PsiElement getNextSibling() { return psi(tree().getTreeNext()); }
  default PsiElement getPrevSibling() { return psi(tree().getTreePrev()); }

  default PsiFile getContainingFile() {
    PsiElement root = tree().getRoot().getPsi();
    return root instanceof PsiFile ? (PsiFile)root : null;
  }

  @NotNull default TextRange getTextRange() { return tree().getTextRange(); }
  default int getStartOffsetInParent() { return tree().getStartOffsetInParent(); }
  default int getTextLength() { return tree().getTextLength(); }
  default int getTextOffset() { return tree().getStartOffset(); }
  default String getText() { return tree().getText(); }
  default boolean textMatches(@NotNull CharSequence text) { return getText().contentEquals(text); }
  default boolean textMatches(@NotNull PsiElement element) { return getText().equals(element.getText()); }
  default boolean textContains(char c) { return getText().indexOf(c) >= 0; }

  /** The leaf at the offset, counted from the start of this element. */
  default PsiElement findElementAt(int offset) {
    ASTNode leaf = tree().findLeafElementAt(offset);
    return psi(leaf);
  }

  /**
   * Takes the first reference met from the leaf up, without checking that its range covers the
   * offset; IntelliJ only returns a reference whose range holds the offset.
   */
  default PsiReference findReferenceAt(int offset) {
    for (PsiElement e = findElementAt(offset); e != null && e != this; e = e.getParent()) {
      PsiReference reference = e.getReference();
      if (reference != null) return reference;
    }
    return null;
  }

  default void accept(@NotNull PsiElementVisitor visitor) { visitor.visitElement(this); }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) c.accept(visitor);
  }

  default PsiElement getContext() { return getParent(); }
  default PsiReference getReference() { return null; }
  default PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  default boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && file.isValid();
  }

  default boolean isWritable() { return true; }
  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file.isPhysical();
  }
  default boolean isEquivalentTo(PsiElement another) { return this == another; }
  @NotNull default SearchScope getUseScope() { return GlobalSearchScope.allScope(getProject()); }
  /**
   * Null unless overridden; IntelliJ's elements build an icon from their kind and the flags.
   */
  @Override default Icon getIcon(int flags) { return null; }

  // Changes. Added elements are copied; the copy that now stands in the tree is returned.

  default PsiElement copy() { return DummyHolder.copyOf(this); }

  private static TreeElement detachedCopy(PsiElement element) {
    return ((TreeElement)element.getNode()).copyElement();
  }

  default PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    return addBefore(element, null);
  }

  default PsiElement addBefore(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    String indent = CodeEditUtil.lineIndent(element.getNode());
    TreeElement copy = detachedCopy(element);
    tree().addChild(copy, anchor == null ? null : anchor.getNode());
    CodeEditUtil.separateAdded(copy, copy);
    CodeEditUtil.reindent(copy, copy, indent);
    return copy.getPsi();
  }

  default PsiElement addAfter(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return addBefore(element, anchor == null ? getFirstChild() : anchor.getNextSibling());
  }

  default PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) {
    ASTNode before = anchor == null ? null : anchor.getNode();
    String indent = CodeEditUtil.lineIndent(first.getNode());
    PsiElement result = null;
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      TreeElement copy = detachedCopy(e);
      tree().addChild(copy, before);
      if (result == null) result = copy.getPsi();
      if (e == last) {
        CodeEditUtil.separateAdded(result.getNode(), copy);
        CodeEditUtil.reindent(result.getNode(), copy, indent);
        break;
      }
    }
    return result;
  }

  default void delete() throws IncorrectOperationException {
    ASTNode parent = tree().getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot delete a root: " + this);
    ASTNode prev = tree().getTreePrev(), next = tree().getTreeNext();
    parent.removeChild(tree());
    CodeEditUtil.dropSeparator(parent, prev, next);
  }

  default void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    ASTNode prev = first.getNode().getTreePrev(), next = last.getNode().getTreeNext();
    tree().removeRange(first.getNode(), next);
    CodeEditUtil.dropSeparator(tree(), prev, next);
  }

  default PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    ASTNode parent = tree().getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot replace a root: " + this);
    String indent = CodeEditUtil.lineIndent(newElement.getNode());
    TreeElement copy = detachedCopy(newElement);
    parent.replaceChild(tree(), copy);
    CodeEditUtil.reindent(copy, copy, indent);
    return copy.getPsi();
  }
}
