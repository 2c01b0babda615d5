// Host stand-in (stubs/): a usage found by a search: a range of an element, usually a reference.
package com.intellij.usageView;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  private final PsiElement myElement;
  private final TextRange myRangeInElement;
  private final PsiReference myReference;
  /** A usage in a comment, string or other text rather than a reference in code. */
  public final boolean isNonCodeUsage;

  public UsageInfo(@NotNull PsiReference reference) {
    myElement = reference.getElement();
    myRangeInElement = reference.getRangeInElement();
    myReference = reference;
    isNonCodeUsage = false;
  }

  /** The whole element. */
  public UsageInfo(@NotNull PsiElement element) { this(element, 0, element.getTextLength(), false); }

  /** A range of the element, offsets counted from its start. */
  public UsageInfo(@NotNull PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    myElement = element;
    myRangeInElement = new TextRange(startOffset, endOffset);
    myReference = null;
    this.isNonCodeUsage = isNonCodeUsage;
  }

  @Nullable public PsiElement getElement() { return myElement.isValid() ? myElement : null; }

  /** The reference the usage was made from, else the element's reference that covers its range. */
  @Nullable public PsiReference getReference() {
    if (myReference != null) return myReference;
    for (PsiReference reference : myElement.getReferences()) {
      if (reference.getRangeInElement().equals(myRangeInElement)) return reference;
    }
    return null;
  }

  /** Where the usage starts in its file. */
  public int getNavigationOffset() { return myElement.getTextRange().getStartOffset() + myRangeInElement.getStartOffset(); }

  /** "path:line:column: text", lines and columns counted from 1. */
  @Override public String toString() {
    PsiFile file = myElement.getContainingFile();
    if (file == null) return myElement.toString();
    int offset = getNavigationOffset();
    String text = file.getText();
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    int line = (int)text.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1;
    String path = file.getVirtualFile() != null ? file.getVirtualFile().getPath() : file.getName();
    return path + ":" + line + ":" + (offset - lineStart + 1) + ": " + myRangeInElement.substring(myElement.getText());
  }

  /** Usages of one range of one element are equal. */
  @Override public boolean equals(Object o) {
    return o instanceof UsageInfo && o.getClass() == getClass() && myElement.equals(((UsageInfo)o).myElement) &&
           myRangeInElement.equals(((UsageInfo)o).myRangeInElement);
  }

  @Override public int hashCode() { return myElement.hashCode() * 31 + myRangeInElement.hashCode(); }
}
