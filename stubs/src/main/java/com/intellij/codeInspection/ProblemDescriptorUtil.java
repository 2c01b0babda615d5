// Host stand-in (stubs/): the text of a problem as the editor shows it: #ref stands for the highlighted
// text, #loc (the location, shown only in batch reports) is left out, code markers are dropped.
package com.intellij.codeInspection;

import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProblemDescriptorUtil {
  public static final Couple<String> XML_CODE_MARKER = Couple.of("<xml-code>", "</xml-code>");

  /** The text of the range in the element; the whole element's when the range is null. */
  @NotNull public static String extractHighlightedText(@Nullable TextRange rangeInElement, @NotNull PsiElement element) {
    String text = element.getText();
    return (rangeInElement != null ? rangeInElement.substring(text) : text).trim();
  }

  @NotNull public static String renderDescriptionMessage(@NotNull CommonProblemDescriptor descriptor, @Nullable PsiElement element) {
    String message = descriptor.getDescriptionTemplate().replace("#loc", "").replace(XML_CODE_MARKER.first, "").replace(XML_CODE_MARKER.second, "");
    if (element != null && message.contains("#ref")) {
      TextRange range = descriptor instanceof ProblemDescriptor ? ((ProblemDescriptor)descriptor).getTextRangeInElement() : null;
      message = message.replace("#ref", extractHighlightedText(range, element));
    }
    return message.trim();
  }
}
