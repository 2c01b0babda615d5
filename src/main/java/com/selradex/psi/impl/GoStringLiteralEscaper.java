package com.selradex.psi.impl;

import com.selradex.GoStringUtil;
import com.selradex.psi.GoStringLiteral;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import org.jetbrains.annotations.NotNull;

/**
 * Decodes a range of a string literal: the escapes of an interpreted one, the text of a raw one
 * (without carriage returns), keeping the offset each decoded character comes from.
 */
public class GoStringLiteralEscaper extends LiteralTextEscaper<GoStringLiteral> {
  private int[] myOffsets = new int[0];
  private int myLength;

  public GoStringLiteralEscaper(@NotNull GoStringLiteral host) {
    super(host);
  }

  /**
   * The range of the value in the text of a literal: without its quotes, or without the opening
   * one when the literal is unterminated.
   */
  @NotNull
  public static TextRange getValueRange(@NotNull String literalText) {
    if (literalText.isEmpty()) return TextRange.EMPTY_RANGE;
    char quote = literalText.charAt(0);
    boolean closed = literalText.length() >= 2 && literalText.charAt(literalText.length() - 1) == quote;
    return TextRange.create(1, closed ? literalText.length() - 1 : literalText.length());
  }

  @Override
  public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
    String text = myHost.getText();
    int start = rangeInsideHost.getStartOffset(), end = rangeInsideHost.getEndOffset();
    myOffsets = new int[end - start + 1];
    int before = outChars.length();
    boolean correct;
    if (myHost.getRawString() != null) {
      correct = true;
      for (int i = start; i < end; i++) {
        if (text.charAt(i) == '\r') continue;
        myOffsets[outChars.length() - before] = i;
        outChars.append(text.charAt(i));
      }
      myOffsets[outChars.length() - before] = end;
    }
    else {
      correct = GoStringUtil.decode(text, start, end, '"', outChars, myOffsets);
    }
    myLength = outChars.length() - before;
    return correct;
  }

  @Override
  public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
    return offsetInDecoded >= 0 && offsetInDecoded <= myLength ? myOffsets[offsetInDecoded] : -1;
  }

  @Override
  public boolean isOneLine() {
    return myHost.getRawString() == null;
  }
}
