// Host stand-in (stubs/): a problem from a start element to an end element.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Holds a problem; its file range is the in-element range shifted by the start's offset (2..5 at
 * 100 gives 102..105), else start's start to end's end.
 */
public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStart;
  private final PsiElement myEnd;
  private final String myDescription;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;
  private final TextRange myRangeInElement;

  public ProblemDescriptorBase(@NotNull PsiElement start, @NotNull PsiElement end, @NotNull String description, LocalQuickFix[] fixes,
                               @NotNull ProblemHighlightType highlightType, TextRange rangeInElement) {
    myStart = start;
    myEnd = end;
    myDescription = description;
    myFixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
    myHighlightType = highlightType;
    myRangeInElement = rangeInElement;
  }

  @Override public PsiElement getPsiElement() { return myStart; }
  @Override public PsiElement getStartElement() { return myStart; }
  @Override public PsiElement getEndElement() { return myEnd; }
  @Override public TextRange getTextRangeInElement() { return myRangeInElement; }
  @NotNull @Override public ProblemHighlightType getHighlightType() { return myHighlightType; }
  @NotNull @Override public String getDescriptionTemplate() { return myDescription; }
  @Override public LocalQuickFix[] getFixes() { return myFixes; }

  /** The range of the problem in the file. */
  @NotNull public TextRange getTextRange() {
    if (myRangeInElement != null) return myRangeInElement.shiftRight(myStart.getTextRange().getStartOffset());
    return new TextRange(myStart.getTextRange().getStartOffset(), myEnd.getTextRange().getEndOffset());
  }
}
