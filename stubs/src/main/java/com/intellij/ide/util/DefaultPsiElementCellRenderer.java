// Host stand-in (stubs/): shows an element by its name (else its text) in its file.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  @Override public String getElementText(PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name != null ? name : element.getText();
  }

  @Override protected String getContainerText(PsiElement element, String name) {
    PsiFile file = element instanceof PsiFile ? null : element.getContainingFile();
    return file == null ? null : file.getName();
  }
}
