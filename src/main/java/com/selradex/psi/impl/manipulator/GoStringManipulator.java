/*
 * Lets the IDE edit and measure the content of Go string literals. A content change replaces a
 * text range and escapes the new text first if the literal's escaper reports a one-line literal.
 * The content range is found by stripping matching quotes. For a literal injected into another
 * string, that host's escapes are decoded, the quotes are found in the decoded text, and the
 * offsets are mapped back into the host. The quote helpers are also exposed for unquoting and for
 * testing import strings.
 */
package com.selradex.psi.impl.manipulator;

import com.selradex.GoStringUtil;
import com.selradex.psi.GoStringLiteral;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStringManipulator extends AbstractElementManipulator<GoStringLiteral> {
  @Override
  public GoStringLiteral handleContentChange(@NotNull GoStringLiteral literal, @NotNull TextRange range, String newContent)
    throws IncorrectOperationException {
    // An invalid element cannot be updated, so it is returned unchanged.
    if (!literal.isValid()) {
      return literal;
    }
    // A range that reaches past the literal's own text is ignored and the literal is returned as
    // is, rather than failing in the replace below.
    if (!TextRange.from(0, literal.getTextLength()).contains(range)) {
      return literal;
    }
    // Content is inserted as is unless the literal's escaper reports a one-line literal, in which
    // case it is escaped.
    if (literal.createLiteralTextEscaper().isOneLine()) {
      StringBuilder outChars = new StringBuilder();
      GoStringUtil.escapeString(newContent, outChars);
      newContent = outChars.toString();
    }
    // Splices the new content into the full text, quotes included, and returns the element built
    // from the updated text.
    return literal.updateText(range.replace(literal.getText(), newContent));
  }

  @NotNull
  @Override
  public TextRange getRangeInElement(@NotNull GoStringLiteral element) {
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(element.getProject());
    PsiLanguageInjectionHost host = manager.getInjectionHost(element);
    if (host != null) {
      LiteralTextEscaper<? extends PsiLanguageInjectionHost> escaper = host.createLiteralTextEscaper();
      // Maps the element's range into host-file offsets, then shifts it to be relative to the
      // host's start, which is the form the escaper's decode and offset methods take.
      TextRange rangeInHost = manager.injectedToHost(element, element.getTextRange());
      TextRange rangeInHostContents = rangeInHost.shiftLeft(host.getTextRange().getStartOffset());
      StringBuilder unescapedText = new StringBuilder();
      if (escaper.decode(rangeInHostContents, unescapedText)) {
        TextRange range = getRange(unescapedText.toString());
        // Offsets in the decoded text are mapped back to raw host offsets, because escapes make
        // the two differ; -1 from either call drops to the plain quote stripping below.
        int startOffset = escaper.getOffsetInHost(range.getStartOffset(), rangeInHostContents);
        int endOffset = escaper.getOffsetInHost(range.getEndOffset(), rangeInHostContents);
        if (startOffset != -1 && endOffset != -1) {
          // Shifting by the host-contents start gives offsets relative to the element, as this
          // method must return.
          return TextRange.create(startOffset, endOffset).shiftLeft(rangeInHostContents.getStartOffset());
        }
      }
    }
    String elementText = element.getText();
    return getRange(elementText);
  }

  @NotNull
  private static TextRange getRange(@Nullable String elementText) {
    // Null and empty text both give the empty range.
    if (StringUtil.isEmpty(elementText)) return TextRange.EMPTY_RANGE;
    char quote = elementText.charAt(0);
    int start = isQuote(quote) ? 1 : 0;
    int end = elementText.length();
    if (elementText.length() > 1) {
      char last = elementText.charAt(elementText.length() - 1);
      // For example, "\"abc\"" starts and ends with the same quote, giving the range 1 to 4
      // ("abc"); a lone "\"" has length 1, so it gives the empty range 1 to 1.
      if (isQuote(quote) && last == quote) end = elementText.length() - 1;
      // An unquoted start with a trailing quote, such as "abc\"", drops only the last character,
      // giving 0 to 3.
      if (!isQuote(quote) && isQuote(last)) end = elementText.length() - 1;
    }
    return TextRange.create(start, end);
  }

  @NotNull
  public static String unquote(@Nullable String elementText) {
    TextRange range = getRange(elementText);
    // Null gives "" here, since the empty range cannot be applied to it.
    return elementText == null ? "" : elementText.substring(range.getStartOffset(), range.getEndOffset());
  }

  public static boolean isQuotedImportString(@NotNull String text) {
    // Needs at least two characters, so a lone quote is false, and the first and last must be the
    // same quote character.
    return text.length() > 1 && isQuote(text.charAt(0)) && text.charAt(0) == text.charAt(text.length() - 1);
  }

  private static boolean isQuote(char quote) {
    return quote == '"' || quote == '\'' || quote == '`';
  }
}
