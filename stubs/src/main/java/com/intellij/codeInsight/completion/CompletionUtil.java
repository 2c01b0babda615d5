// Host stand-in (stubs/): completion helpers; headless there are no completion copies of files.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionUtil {
  public static <T extends PsiElement> T getOriginalOrSelf(T element) { return element; }

  public static <T extends PsiElement> T getOriginalElement(T element) { return element; }
}
