package com.selradex.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GoPsiTreeUtil {
  private GoPsiTreeUtil() {
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> goTraverser() {
    return SyntaxTraverser.psiTraverser();
  }

  /**
   * The nearest parent that matches the condition; null when an element of a stop class comes
   * first.
   */
  @SafeVarargs
  @Nullable
  public static PsiElement findFirstParent(@Nullable PsiElement element, boolean strict, @NotNull Condition<? super PsiElement> condition,
                                           @NotNull Class<? extends PsiElement>... stopAt) {
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (condition.value(e)) return e;
      if (isInstance(e, stopAt)) return null;
    }
    return null;
  }

  /**
   * The outermost parent that matches the condition, looking no further than an element of a
   * stop class.
   */
  @SafeVarargs
  @Nullable
  public static PsiElement findTopmostParent(@Nullable PsiElement element, boolean strict, @NotNull Condition<? super PsiElement> condition,
                                             @NotNull Class<? extends PsiElement>... stopAt) {
    PsiElement result = null;
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (condition.value(e)) result = e;
      if (isInstance(e, stopAt)) break;
    }
    return result;
  }

  private static boolean isInstance(@NotNull PsiElement element, @NotNull Class<?>[] classes) {
    for (Class<?> aClass : classes) {
      if (aClass.isInstance(element)) return true;
    }
    return false;
  }

  /**
   * The children of the file that overlap the range.
   */
  @NotNull
  public static List<PsiElement> getTopLevelElementsInRange(@NotNull PsiFile file, int startOffset, int endOffset) {
    List<PsiElement> result = new ArrayList<>();
    TextRange range = new TextRange(startOffset, endOffset);
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getTextRange().intersects(range) && child.getTextLength() > 0) result.add(child);
    }
    return result;
  }
}
