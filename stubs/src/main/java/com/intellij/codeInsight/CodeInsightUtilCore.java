// Host stand-in (stubs/): finds the element of a class that a range covers exactly.
package com.intellij.codeInsight;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeInsightUtilCore {
  /**
   * The innermost element of the class around the range, if it starts and ends where the range
   * does once white space at the range's ends is left out; else null.
   */
  @Nullable
  public static <T extends PsiElement> T findElementInRange(@NotNull PsiFile file, int startOffset, int endOffset,
                                                           @NotNull Class<T> aClass, @NotNull Language language) {
    PsiElement first = file.findElementAt(startOffset);
    if (first instanceof PsiWhiteSpace) {
      startOffset = first.getTextRange().getEndOffset();
      first = file.findElementAt(startOffset);
    }
    PsiElement last = file.findElementAt(endOffset - 1);
    if (last instanceof PsiWhiteSpace) {
      endOffset = last.getTextRange().getStartOffset();
      last = file.findElementAt(endOffset - 1);
    }
    if (first == null || last == null || startOffset >= endOffset) return null;
    PsiElement common = PsiTreeUtil.findCommonParent(first, last);
    T element = PsiTreeUtil.getParentOfType(common, aClass, false);
    if (element == null || !element.getTextRange().equals(new TextRange(startOffset, endOffset))) return null;
    return element;
  }
}
