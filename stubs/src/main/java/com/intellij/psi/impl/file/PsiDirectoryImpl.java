// Host stand-in (stubs/): a directory as PSI.
package com.intellij.psi.impl.file;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PsiDirectoryImpl extends PsiElementBase implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @NotNull @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public boolean isDirectory() { return true; }
  @NotNull @Override public String getName() { return myFile.getName(); }
  @Override public ASTNode getNode() { return null; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public Project getProject() { return myManager.getProject(); }
  @NotNull @Override public Language getLanguage() { return Language.ANY; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public boolean isValid() { return myFile.isValid(); }
  @Override public boolean isPhysical() { return true; }
  @Override public String getText() { return null; }
  @Override public int getTextLength() { return -1; }
  @Override public int getTextOffset() { return -1; }
  @NotNull @Override public com.intellij.openapi.util.TextRange getTextRange() { return com.intellij.openapi.util.TextRange.EMPTY_RANGE; }
  @Override public PsiElement getParent() { return getParentDirectory(); }
  @Override public PsiElement getFirstChild() { return null; }
  @Override public PsiElement getLastChild() { return null; }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiElement findElementAt(int offset) { return null; }
  @Override public PsiElement @NotNull [] getChildren() {
    List<PsiElement> children = new ArrayList<>(List.of(getSubdirectories()));
    children.addAll(List.of(getFiles()));
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override public PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override public PsiFile @NotNull [] getFiles() {
    List<PsiFile> files = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      // Files whose type has no language give null from this stub's PsiManagerImpl and are left
      // out; the IntelliJ Platform lists them as plain-text or binary files.
      PsiFile file = child.isDirectory() ? null : myManager.findFile(child);
      if (file != null) files.add(file);
    }
    return files.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override public PsiDirectory @NotNull [] getSubdirectories() {
    List<PsiDirectory> directories = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      if (child.isDirectory()) directories.add(myManager.findDirectory(child));
    }
    return directories.toArray(PsiDirectory.EMPTY_ARRAY);
  }

  @Override public PsiFile findFile(@NotNull String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || child.isDirectory() ? null : myManager.findFile(child);
  }

  /**
   * Unlike the IntelliJ Platform, which renames the directory's virtual file, this stub always
   * throws.
   */
  @Override public PsiElement setName(@NotNull String name) { throw new IncorrectOperationException("Renaming directories is not supported"); }
  @Override public String toString() { return "PsiDirectory:" + myFile.getPath(); }
}
