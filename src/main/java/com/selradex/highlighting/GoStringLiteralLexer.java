package com.selradex.highlighting;

import com.selradex.GoTypes;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lexes the text of an interpreted string literal (quotes included) into runs of plain text
 * (STRING) and escapes. An escape of the right form is VALID_STRING_ESCAPE_TOKEN even when its
 * value is out of range (\400, a surrogate), which the checkers report; the hex escapes (x, u, U)
 * without enough digits are INVALID_UNICODE_ESCAPE_TOKEN; any other backslash, such as \q or an octal escape of
 * fewer than three digits, is INVALID_CHARACTER_ESCAPE_TOKEN.
 */
public class GoStringLiteralLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myStart;
  private int myTokenEnd;
  @Nullable private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public void advance() {
    myStart = myTokenEnd;
    if (myStart >= myEnd) {
      myTokenType = null;
      return;
    }
    if (myBuffer.charAt(myStart) != '\\') {
      int i = myStart;
      while (i < myEnd && myBuffer.charAt(i) != '\\') i++;
      myTokenEnd = i;
      myTokenType = GoTypes.STRING;
      return;
    }
    char c = myStart + 1 < myEnd ? myBuffer.charAt(myStart + 1) : 0;
    int hexDigits = c == 'x' ? 2 : c == 'u' ? 4 : c == 'U' ? 8 : 0;
    if (hexDigits > 0) {
      int found = countDigits(myStart + 2, hexDigits, 16);
      myTokenEnd = myStart + 2 + found;
      myTokenType = found == hexDigits ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN : StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
    }
    else if (c >= '0' && c <= '9') {
      int found = c <= '7' ? countDigits(myStart + 1, 3, 8) : 1;
      myTokenEnd = myStart + 1 + found;
      myTokenType = found == 3 ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN : StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    }
    else if (c != 0 && "abfnrtv\\'\"".indexOf(c) >= 0) {
      myTokenEnd = myStart + 2;
      myTokenType = StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    }
    else {
      myTokenEnd = Math.min(myStart + 2, myEnd);
      myTokenType = StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    }
  }

  /**
   * The count of digits of the radix at i, at most max.
   */
  private int countDigits(int i, int max, int radix) {
    int found = 0;
    while (found < max && i + found < myEnd && myBuffer.charAt(i + found) < 0x80 && Character.digit(myBuffer.charAt(i + found), radix) >= 0) found++;
    return found;
  }

  @Override
  public int getState() {
    return 0;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
