// Host stand-in (stubs/): a PSI element outside any tree, such as a synthetic type.
package com.intellij.psi.impl.light;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public abstract class LightElement extends PsiElementBase {
  protected final PsiManager myManager;
  private final Language myLanguage;

  protected LightElement(@NotNull PsiManager manager, @NotNull Language language) {
    myManager = manager;
    myLanguage = language;
  }

  @NotNull @Override public Language getLanguage() { return myLanguage; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public Project getProject() { return myManager.getProject(); }
  @Override public ASTNode getNode() { return null; }
  @Override public PsiElement getParent() { return null; }
  @Override public PsiElement @NotNull [] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public PsiElement getFirstChild() { return null; }
  @Override public PsiElement getLastChild() { return null; }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiFile getContainingFile() { return null; }
  @NotNull @Override public TextRange getTextRange() { return TextRange.EMPTY_RANGE; }
  @Override public int getStartOffsetInParent() { return -1; }
  @Override public int getTextLength() { return getText() == null ? 0 : getText().length(); }
  @Override public int getTextOffset() { return -1; }
  @Override public String getText() { return null; }
  @Override public PsiElement findElementAt(int offset) { return null; }
  /**
   * This stub is always valid; the IntelliJ Platform's LightElement defers to its navigation
   * element when that is another element.
   */
  @Override public boolean isValid() { return true; }
  @Override public boolean isWritable() { return false; }
  @Override public boolean isPhysical() { return false; }
  @Override public PsiElement copy() { return this; }
  @Override public void delete() throws IncorrectOperationException { throw new IncorrectOperationException("Light elements cannot be deleted"); }
  @Override public PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    throw new IncorrectOperationException("Light elements cannot be replaced");
  }
}
