// Host stand-in (stubs/): the root node of a file; its PSI is the file, told of every change.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class FileElement extends CompositeElement {
  public FileElement(@NotNull IElementType type) { super(type); }

  private PsiFileImpl myFile;

  /** A tree parsed only to give its children to a file's tree (a reparse) has no file to tell. */
  @Override public void setPsi(PsiElement psi) {
    super.setPsi(psi);
    myFile = psi instanceof PsiFileImpl ? (PsiFileImpl)psi : null;
  }

  @Override protected void rootChanged() {
    if (myFile != null) myFile.treeChanged();
  }

  @Override public TreeElement copyElement() {
    CompositeElement copy = new FileElement(getElementType());
    for (TreeElement c = getFirstChildNode(); c != null; c = c.getTreeNext()) copy.rawAddChild(c.copyElement());
    return copy;
  }
}
