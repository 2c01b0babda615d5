/*
 * Static helpers over the PSI tree: walking up from an element to the nearest or outermost parent
 * that meets a condition, bounded by stop classes and the file, and turning a text range into the
 * whole statements it covers. Both parent walks share one loop shape and the isInstance check. The
 * range helper trims blank leaves off the range, then requires it to start and end exactly on
 * statements under one statements holder.
 */
package com.selradex.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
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
    // Strict starts at the parent, and the file is never tested. The condition is checked before
    // the stop classes, so a matching stop element is still returned.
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
      // Later matches overwrite earlier ones, so the outermost wins; a stop element is tested
      // first, then ends the walk.
      if (condition.value(e)) result = e;
      if (isInstance(e, stopAt)) break;
    }
    return result;
  }

  /**
   * An empty stop array matches nothing, so the walk runs up to the file.
   */
  private static boolean isInstance(@NotNull PsiElement element, @NotNull Class<?>[] classes) {
    for (Class<?> aClass : classes) {
      if (aClass.isInstance(element)) return true;
    }
    return false;
  }

  /**
   * The whole statements of one block (or case clause) the range covers, with what stands between
   * them, white space and comments at its ends left out; none if it covers anything else.
   */
  @NotNull
  public static List<PsiElement> getTopLevelElementsInRange(@NotNull PsiFile file, int startOffset, int endOffset) {
    // endOffset is exclusive, so the last leaf sits at endOffset - 1; both ends are then trimmed
    // of white space and comments, the end also of semicolons, never past the other end, e.g. "
    // x++ // c" leaves first at x and last at ++.
    PsiElement first = file.findElementAt(startOffset), last = file.findElementAt(endOffset - 1);
    while (first != null && isBlank(first) && first.getTextRange().getEndOffset() < endOffset) first = PsiTreeUtil.nextLeaf(first);
    while (last != null && (isBlank(last) || GoPsiImplUtil.isSemicolon(last)) && last.getTextRange().getStartOffset() > startOffset) {
      last = PsiTreeUtil.prevLeaf(last);
    }
    PsiElement parent = first != null && last != null ? PsiTreeUtil.findCommonParent(first, last) : null;
    // Non-strict, so the common parent may itself be the holder.
    GoStatementsHolder holder = PsiTreeUtil.getParentOfType(parent, GoStatementsHolder.class, false);
    // When trimming made the ends cross, first starts at or after the end of last, and the result
    // is empty.
    if (holder == null || first.getTextRange().getStartOffset() >= last.getTextRange().getEndOffset()) return new ArrayList<>();
    // findPrevParent climbs from each end to the holder's direct child containing it.
    PsiElement from = PsiTreeUtil.findPrevParent(holder, first), to = PsiTreeUtil.findPrevParent(holder, last);
    // Both children must be statements whose edges match the trimmed ends exactly, so a range
    // starting inside a statement, e.g. at 1 in a := 1, gives an empty list.
    if (!(from instanceof GoStatement) || !(to instanceof GoStatement) || from.getTextRange().getStartOffset() != first.getTextRange().getStartOffset()
        || to.getTextRange().getEndOffset() != last.getTextRange().getEndOffset()) {
      return new ArrayList<>();
    }
    // Includes the white space and comments between the first and last statement.
    return PsiTreeUtil.getElementsOfRange(from, to);
  }

  private static boolean isBlank(@NotNull PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment;
  }
}
