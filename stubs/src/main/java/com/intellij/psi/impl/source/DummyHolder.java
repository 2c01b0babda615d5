// Host stand-in (stubs/): a file-less holder of copied elements; it keeps the context they came from.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public class DummyHolder extends PsiFileImpl {
  private final FileElement myTree = new FileElement(TokenType.DUMMY_HOLDER);
  private final PsiElement myContext;

  private DummyHolder(@NotNull PsiElement context) {
    super(TokenType.DUMMY_HOLDER, new FileViewProvider(context.getManager(), new LightVirtualFile("dummy", ""), context.getLanguage(), false));
    myContext = context;
    myTree.setPsi(this);
  }

  /** A copy of the element, held by a new DummyHolder. */
  public static PsiElement copyOf(@NotNull PsiElement element) {
    TreeElement copy = ((TreeElement)element.getNode()).copyElement();
    if (element.getContainingFile() != null) new DummyHolder(element).myTree.rawAddChild(copy);
    return copy.getPsi();
  }

  @Override public ASTNode getNode() { return myTree; }
  @Override public PsiElement getContext() { return myContext; }
  @NotNull @Override public Language getLanguage() { return myContext.getLanguage(); }
  /**
   * The IntelliJ Platform falls back to plain text when the context has no containing file; this
   * stub assumes the context has one.
   */
  @NotNull @Override public com.intellij.openapi.fileTypes.FileType getFileType() { return myContext.getContainingFile().getFileType(); }
  @Override public void treeChanged() {}
}
