// Host stand-in (stubs/): the root node of a file; its PSI is the file, told of every change.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class FileElement extends CompositeElement {
  public FileElement(@NotNull IElementType type) { super(type); }

  @Override protected void rootChanged() {
    // A tree parsed to take the place of a file's children has no file yet.
    if (myPsi instanceof PsiFileImpl) ((PsiFileImpl)myPsi).treeChanged();
  }

  @Override public TreeElement copyElement() {
    CompositeElement copy = new FileElement(getElementType());
    for (TreeElement c = getFirstChildNode(); c != null; c = c.getTreeNext()) copy.rawAddChild(c.copyElement());
    return copy;
  }
}
