package com.selradex.documentation;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The comments that belong to an element: those right above it (no blank line between) and those
 * after it on its last line. Comments stand outside the elements they precede or follow, so the
 * search starts from the outermost element that begins (or ends) where this one does.
 */
public class GoDocumentationProvider {
  private GoDocumentationProvider() {
  }

  @NotNull
  public static List<PsiComment> getUpperComments(@NotNull PsiElement element) {
    while (element.getPrevSibling() == null && element.getParent() != null) element = element.getParent();
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (e instanceof PsiComment && isFirstOnLine(e)) result.add((PsiComment)e);
      else if (!(e instanceof PsiWhiteSpace) || e.getText().chars().filter(c -> c == '\n').count() > 1) break;
    }
    Collections.reverse(result);
    return result;
  }

  @NotNull
  public static List<PsiComment> getAfterComments(@NotNull PsiElement element) {
    while (element.getNextSibling() == null && element.getParent() != null) element = element.getParent();
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof PsiComment) result.add((PsiComment)e);
      else if (!(e instanceof PsiWhiteSpace) || e.textContains('\n')) break;
    }
    return result;
  }

  private static boolean isFirstOnLine(@NotNull PsiElement e) {
    PsiElement prev = e.getPrevSibling();
    return prev == null || prev instanceof PsiWhiteSpace && prev.textContains('\n');
  }
}
