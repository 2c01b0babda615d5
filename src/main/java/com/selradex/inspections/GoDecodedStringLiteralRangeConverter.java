package com.selradex.inspections;

import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoStringLiteralEscaper;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a range in the decoded value of a string literal to the range of the text it comes from,
 * relative to the literal: in "a\tb" the value range of the tab, 1..2, is 2..4.
 */
public class GoDecodedStringLiteralRangeConverter {
  @NotNull private final LiteralTextEscaper<GoStringLiteral> myEscaper;
  @NotNull private final TextRange myValueRange;
  private final boolean myValueOffsets;
  private final int myDecodedLength;
  private final int myLiteralLength;

  public GoDecodedStringLiteralRangeConverter(@NotNull GoStringLiteral literal) {
    this(literal, true);
  }

  /**
   * @param valueOffsets whether the offsets given count from the start of the value; else they
   *                     count from the start of the literal, its opening quote being offset 0
   */
  public GoDecodedStringLiteralRangeConverter(@NotNull GoStringLiteral literal, boolean valueOffsets) {
    String text = literal.getText();
    myEscaper = literal.createLiteralTextEscaper();
    myValueRange = GoStringLiteralEscaper.getValueRange(text);
    StringBuilder decoded = new StringBuilder();
    myEscaper.decode(myValueRange, decoded);
    myDecodedLength = decoded.length();
    myValueOffsets = valueOffsets;
    myLiteralLength = text.length();
  }

  /**
   * The range in the literal, or null when the offsets lie outside the value.
   */
  @Nullable
  public TextRange computeRange(int start, int end) {
    int from = toLiteral(start), to = toLiteral(end);
    return from >= 0 && to >= from ? TextRange.create(from, to) : null;
  }

  private int toLiteral(int offset) {
    if (!myValueOffsets) {
      if (offset == 0) return 0;
      if (offset == myDecodedLength + 2 && myValueRange.getEndOffset() < myLiteralLength) return myLiteralLength;
      offset--;
    }
    return offset >= 0 && offset <= myDecodedLength ? myEscaper.getOffsetInHost(offset, myValueRange) : -1;
  }
}
