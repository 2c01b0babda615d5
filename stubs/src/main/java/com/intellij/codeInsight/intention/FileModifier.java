// Host stand-in (stubs/): an action that changes files.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface FileModifier {
  default boolean startInWriteAction() { return true; }
  default PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) { return currentFile; }
}
