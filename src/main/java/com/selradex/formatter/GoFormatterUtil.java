package com.selradex.formatter;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Questions about the layout of Go code.
 */
public class GoFormatterUtil {
  private GoFormatterUtil() {
  }

  /** Whether only white space stands before the element on its line. */
  public static boolean isFirstElementOnLine(@NotNull PsiElement element) {
    String text = element.getContainingFile().getText();
    int start = element.getTextRange().getStartOffset();
    return text.substring(text.lastIndexOf('\n', start - 1) + 1, start).isBlank();
  }
}
