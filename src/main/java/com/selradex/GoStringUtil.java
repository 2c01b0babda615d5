package com.selradex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go string and rune literals: decoding their escapes (with the offset each decoded character
 * comes from) and escaping text for an interpreted literal.
 */
public final class GoStringUtil {
  private GoStringUtil() {
  }

  /**
   * The value of a literal and whether the literal is well-formed.
   */
  public static final class GoDecodedString {
    public final boolean correct;
    @NotNull public final String unescapedString;

    GoDecodedString(boolean correct, @NotNull String unescapedString) {
      this.correct = correct;
      this.unescapedString = unescapedString;
    }
  }

  /**
   * Decodes a string literal with its quotes, interpreted ("a\tb") or raw (`a\tb`). A literal
   * that is unterminated or holds an invalid escape is not correct; its value is then decoded as
   * far as it goes.
   */
  @NotNull
  public static GoDecodedString decodeStringLiteralExpression(@NotNull String literal) {
    char quote = literal.isEmpty() ? 0 : literal.charAt(0);
    boolean closed = literal.length() >= 2 && literal.charAt(literal.length() - 1) == quote;
    int end = closed ? literal.length() - 1 : literal.length();
    if (quote == '`') {
      String content = literal.substring(1, end);
      return new GoDecodedString(closed && content.indexOf('`') < 0, content.replace("\r", ""));
    }
    if (quote != '"') return new GoDecodedString(false, literal);
    StringBuilder out = new StringBuilder();
    boolean correct = decode(literal, 1, end, '"', out, null);
    return new GoDecodedString(correct && closed, out.toString());
  }

  /**
   * Decodes the text between the quotes of an interpreted string (or rune) literal into out:
   * escapes give their characters, and \x and octal escapes give bytes that are read as UTF-8
   * together with the byte escapes next to them (a byte that is no valid UTF-8 gives U+FFFD).
   * When offsets is given (at least end - start + 1 long), it receives for each character appended
   * the offset in text of the escape or character it comes from, and after the last one, end.
   *
   * @return false when the text holds an invalid escape (kept as written), a line break or an
   * unescaped quote
   */
  public static boolean decode(@NotNull CharSequence text, int start, int end, char quote, @NotNull StringBuilder out,
                               int @Nullable [] offsets) {
    boolean correct = true;
    int count = 0;
    byte[] bytes = new byte[end - start];
    int[] byteOffsets = new int[end - start];
    int byteCount = 0;
    int i = start;
    while (i < end) {
      Escape escape = text.charAt(i) == '\\' ? parseEscape(text, i, end, quote) : null;
      if (escape != null && escape.isByte) {
        bytes[byteCount] = (byte)escape.value;
        byteOffsets[byteCount++] = i;
        i += escape.length;
        continue;
      }
      count = flushBytes(bytes, byteOffsets, byteCount, out, offsets, count);
      byteCount = 0;
      if (offsets != null) offsets[count] = i;
      if (escape != null) {
        count += appendCodePoint(out, escape.value, offsets, count, i);
        i += escape.length;
        continue;
      }
      char c = text.charAt(i);
      if (c == '\\' || c == quote || c == '\n') correct = false;
      out.append(c);
      count++;
      i++;
    }
    count = flushBytes(bytes, byteOffsets, byteCount, out, offsets, count);
    if (offsets != null) offsets[count] = end;
    return correct;
  }

  /**
   * The code point of a rune literal with its quotes ('a', '\n', '\xff', '\377'), or -1 when the
   * literal is not well-formed.
   */
  public static int decodeRune(@NotNull String literal) {
    if (literal.length() < 3 || literal.charAt(0) != '\'' || literal.charAt(literal.length() - 1) != '\'') return -1;
    int end = literal.length() - 1;
    if (literal.charAt(1) == '\\') {
      Escape escape = parseEscape(literal, 1, end, '\'');
      return escape != null && 1 + escape.length == end ? escape.value : -1;
    }
    int codePoint = literal.codePointAt(1);
    return 1 + Character.charCount(codePoint) == end && codePoint != '\'' && codePoint != '\n' ? codePoint : -1;
  }

  /**
   * Appends s escaped for an interpreted string literal: backslashes, double quotes and control
   * characters become escapes.
   */
  public static void escapeString(@NotNull String s, @NotNull StringBuilder out) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': out.append("\\\\"); break;
        case '"': out.append("\\\""); break;
        case '\n': out.append("\\n"); break;
        case '\t': out.append("\\t"); break;
        case '\r': out.append("\\r"); break;
        case '\b': out.append("\\b"); break;
        case '\f': out.append("\\f"); break;
        case 0x07: out.append("\\a"); break;
        case 0x0b: out.append("\\v"); break;
        default:
          if (c < 0x20 || c == 0x7f) out.append(String.format("\\x%02x", (int)c));
          else out.append(c);
      }
    }
  }

  /**
   * An escape: the characters it takes, its value, and whether the value is a byte (\x, octal)
   * rather than a code point.
   */
  private record Escape(int length, int value, boolean isByte) {
  }

  /**
   * The valid escape at the backslash at i, or null.
   */
  @Nullable
  private static Escape parseEscape(@NotNull CharSequence text, int i, int end, char quote) {
    if (i + 1 >= end) return null;
    char c = text.charAt(i + 1);
    int simple = "abfnrtv\\".indexOf(c);
    if (simple >= 0) return new Escape(2, "\007\b\f\n\r\t\013\\".charAt(simple), false);
    if (c == quote) return new Escape(2, c, false);
    if (c >= '0' && c <= '7') {
      int value = digits(text, i + 1, end, 3, 8);
      return value >= 0 && value <= 255 ? new Escape(4, value, true) : null;
    }
    int length = c == 'x' ? 2 : c == 'u' ? 4 : c == 'U' ? 8 : 0;
    int value = length > 0 ? digits(text, i + 2, end, length, 16) : -1;
    if (value < 0) return null;
    if (c == 'x') return new Escape(4, value, true);
    return value <= Character.MAX_CODE_POINT && (value < 0xD800 || value > 0xDFFF) ? new Escape(2 + length, value, false) : null;
  }

  /**
   * The value of exactly count digits of the radix at i, or -1.
   */
  private static int digits(@NotNull CharSequence text, int i, int end, int count, int radix) {
    if (i + count > end) return -1;
    long value = 0;
    for (int k = i; k < i + count; k++) {
      int digit = Character.digit(text.charAt(k), radix);
      if (digit < 0 || text.charAt(k) > 0x7f) return -1;
      value = value * radix + digit;
    }
    return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)value;
  }

  private static int appendCodePoint(@NotNull StringBuilder out, int codePoint, int @Nullable [] offsets, int count, int offset) {
    out.appendCodePoint(codePoint);
    int chars = Character.charCount(codePoint);
    if (offsets != null) for (int k = 0; k < chars; k++) offsets[count + k] = offset;
    return chars;
  }

  /**
   * Reads the pending bytes as UTF-8 into out; gives the count of characters appended so far.
   */
  private static int flushBytes(byte[] bytes, int[] byteOffsets, int byteCount, @NotNull StringBuilder out,
                                int @Nullable [] offsets, int count) {
    int k = 0;
    while (k < byteCount) {
      int b = bytes[k] & 0xff;
      int length = b < 0x80 ? 1 : b >= 0xc2 && b < 0xe0 ? 2 : b >= 0xe0 && b < 0xf0 ? 3 : b >= 0xf0 && b < 0xf5 ? 4 : 0;
      int codePoint = length == 1 ? b : length == 2 ? b & 0x1f : length == 3 ? b & 0x0f : b & 0x07;
      boolean valid = length > 0 && k + length <= byteCount;
      for (int j = 1; valid && j < length; j++) {
        int next = bytes[k + j] & 0xff;
        valid = (next & 0xc0) == 0x80;
        codePoint = codePoint << 6 | next & 0x3f;
      }
      valid &= length < 3 || codePoint >= (length == 3 ? 0x800 : 0x10000) && codePoint <= Character.MAX_CODE_POINT &&
                             (codePoint < 0xD800 || codePoint > 0xDFFF);
      count += appendCodePoint(out, valid ? codePoint : 0xFFFD, offsets, count, byteOffsets[k]);
      k += valid ? length : 1;
    }
    return count;
  }
}
