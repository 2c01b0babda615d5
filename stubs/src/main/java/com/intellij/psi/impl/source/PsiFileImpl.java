// Host stand-in (stubs/): a file whose tree is parsed on first use by the language's ParserDefinition.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private IElementType myElementType;
  private final Language myLanguage;
  private FileElement myTree;
  private PsiFile myOriginalFile;
  private long myModificationStamp;

  protected PsiFileImpl(@NotNull IElementType elementType, @NotNull FileViewProvider viewProvider) {
    myElementType = elementType;
    myViewProvider = viewProvider;
    myLanguage = elementType.getLanguage();
  }

  /** Sets the type of the file's root node, which decides how the file is parsed. */
  protected void init(@NotNull IElementType elementType) { myElementType = elementType; }

  @NotNull @Override public FileViewProvider getViewProvider() { return myViewProvider; }
  @NotNull @Override public Language getLanguage() { return myLanguage; }
  @Override public PsiManager getManager() { return myViewProvider.getManager(); }
  @Override public Project getProject() { return getManager().getProject(); }
  @Override public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }
  @NotNull @Override public String getName() { return getVirtualFile().getName(); }
  @Override public boolean isDirectory() { return false; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public boolean isPhysical() { return myViewProvider.isPhysical(); }
  @Override public boolean isValid() { return !isPhysical() || getVirtualFile().isValid(); }
  @Override public long getModificationStamp() { return myModificationStamp; }

  @NotNull @Override public PsiFile getOriginalFile() { return myOriginalFile != null ? myOriginalFile : this; }
  public void setOriginalFile(@NotNull PsiFile original) { myOriginalFile = original.getOriginalFile(); }

  @Override public PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile().getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override public PsiDirectory getParent() { return getContainingDirectory(); }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public int getStartOffsetInParent() { return 0; }

  @Override public PsiElement @NotNull [] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) children.add(c);
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** The tree, or null while the file is not parsed yet. */
  public synchronized FileElement getTreeElement() { return myTree; }

  @Override public synchronized ASTNode getNode() {
    if (myTree == null) {
      myTree = parse(myViewProvider.getContents());
      myTree.setPsi(this);
    }
    return myTree;
  }

  @NotNull private FileElement parse(@NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    PsiBuilderImpl builder = new PsiBuilderImpl(definition, definition.createLexer(getProject()), text);
    return (FileElement)definition.createParser(getProject()).parse(myElementType, builder);
  }

  /** Parses the text again; the old elements become invalid. */
  public void reparse(@NotNull CharSequence text) {
    if (myTree == null) return;
    if (text.toString().equals(myTree.getText())) return;
    // This stub swaps in a full new parse of every child, where the IntelliJ Platform reparses
    // incrementally, keeping unchanged elements where it can.
    myTree.replaceAllChildrenToChildrenOf(parse(text));
  }

  /** Called after a change in the tree. */
  public void treeChanged() {
    myModificationStamp++;
    PsiDocumentManager.getInstance(getProject()).psiChanged(this);
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitFile(this); }
  /**
   * Unlike the IntelliJ Platform, which renames the file's virtual file, this stub always throws.
   */
  @Override public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Renaming files is not supported");
  }
  @Override public PsiElement copy() {
    PsiFileImpl copy = (PsiFileImpl)PsiManager.getInstance(getProject()).createFileCopy(this);
    copy.setOriginalFile(this);
    return copy;
  }

  @Override public String toString() { return getClass().getSimpleName() + ":" + getName(); }
}
