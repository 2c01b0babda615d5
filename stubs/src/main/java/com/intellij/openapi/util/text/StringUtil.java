// Host stand-in (stubs/): string helpers.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {
  public static boolean isEmpty(@Nullable CharSequence s) { return s == null || s.length() == 0; }
  public static boolean isNotEmpty(@Nullable CharSequence s) { return !isEmpty(s); }
  public static boolean isEmptyOrSpaces(@Nullable CharSequence s) { return s == null || s.toString().trim().isEmpty(); }
  @NotNull public static String notNullize(@Nullable String s) { return s == null ? "" : s; }
  @NotNull public static String notNullize(@Nullable String s, @NotNull String defaultValue) { return s == null ? defaultValue : s; }
  @Nullable public static String nullize(@Nullable String s) { return isEmpty(s) ? null : s; }
  @NotNull public static String defaultIfEmpty(@Nullable String s, @NotNull String defaultValue) { return isEmpty(s) ? defaultValue : s; }

  @NotNull public static String capitalize(@NotNull String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  @NotNull public static String decapitalize(@NotNull String s) {
    return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  @NotNull public static String capitalizeWords(@NotNull String s, boolean allWords) {
    StringBuilder sb = new StringBuilder();
    boolean start = true;
    for (char c : s.toCharArray()) {
      sb.append(start ? Character.toUpperCase(c) : c);
      start = allWords && Character.isWhitespace(c);
    }
    return sb.toString();
  }

  public static String toLowerCase(String s) { return s == null ? null : s.toLowerCase(Locale.ROOT); }
  public static String toUpperCase(String s) { return s == null ? null : s.toUpperCase(Locale.ROOT); }
  public static String trim(String s) { return s == null ? null : s.trim(); }

  public static int countChars(@NotNull CharSequence s, char c) {
    int count = 0;
    for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) count++;
    return count;
  }

  public static boolean startsWithChar(@Nullable CharSequence s, char c) { return s != null && s.length() > 0 && s.charAt(0) == c; }
  public static boolean endsWithChar(@Nullable CharSequence s, char c) { return s != null && s.length() > 0 && s.charAt(s.length() - 1) == c; }

  @NotNull public static String trimStart(@NotNull String s, @NotNull String prefix) { return s.startsWith(prefix) ? s.substring(prefix.length()) : s; }
  @NotNull public static String trimEnd(@NotNull String s, @NotNull String suffix) { return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s; }
  @NotNull public static String trimEnd(@NotNull String s, char suffix) { return endsWithChar(s, suffix) ? s.substring(0, s.length() - 1) : s; }
  /** Cuts the suffix off the builder itself; whether it was there. */
  public static boolean trimEnd(@NotNull StringBuilder s, @NotNull String suffix) {
    boolean ends = s.toString().endsWith(suffix);
    if (ends) s.setLength(s.length() - suffix.length());
    return ends;
  }

  @NotNull public static String trimLeading(@NotNull String s, char c) {
    int i = 0;
    while (i < s.length() && s.charAt(i) == c) i++;
    return s.substring(i);
  }

  @NotNull public static String trimTrailing(@NotNull String s, char c) {
    int i = s.length();
    while (i > 0 && s.charAt(i - 1) == c) i--;
    return s.substring(0, i);
  }

  @NotNull public static String repeat(@NotNull String s, int count) { return s.repeat(Math.max(0, count)); }
  @NotNull public static String replace(@NotNull String text, @NotNull String from, @NotNull String to) { return text.replace(from, to); }

  @NotNull public static String replaceIgnoreCase(@NotNull String text, @NotNull String from, @NotNull String to) {
    return text.replaceAll("(?i)" + Pattern.quote(from), java.util.regex.Matcher.quoteReplacement(to));
  }

  @NotNull public static String substringAfterLast(@NotNull String s, @NotNull String separator) {
    int i = s.lastIndexOf(separator);
    return i < 0 ? null : s.substring(i + separator.length());
  }

  @NotNull public static String join(@NotNull Collection<String> strings, @NotNull String separator) { return String.join(separator, strings); }
  @NotNull public static String join(@NotNull String[] strings, @NotNull String separator) { return String.join(separator, strings); }

  @NotNull public static <T> String join(@NotNull Collection<? extends T> items, @NotNull Function<? super T, String> f, @NotNull String separator) {
    List<String> strings = new ArrayList<>();
    for (T item : items) strings.add(f.fun(item));
    return String.join(separator, strings);
  }

  @NotNull public static List<String> split(@NotNull String s, @NotNull String separator) { return split(s, separator, true, true); }
  @NotNull public static List<String> split(@NotNull String s, @NotNull String separator, boolean excludeSeparator) { return split(s, separator, excludeSeparator, true); }

  @NotNull public static List<String> split(@NotNull String s, @NotNull String separator, boolean excludeSeparator, boolean excludeEmpty) {
    List<String> result = new ArrayList<>();
    int start = 0;
    for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
      String part = s.substring(start, excludeSeparator ? i : i + separator.length());
      if (!excludeEmpty || !part.isEmpty()) result.add(part);
      start = i + separator.length();
    }
    String last = s.substring(start);
    if (!excludeEmpty || !last.isEmpty()) result.add(last);
    return result;
  }

  /**
   * The split here keeps blank lines that stand between others (only trailing ones fall away, as
   * with String.split) and does not break at a lone \r, while the platform's one-argument
   * splitByLines leaves empty lines out; "a\n\nb" gives three items here.
   */
  public static String @NotNull [] splitByLines(@NotNull String s) { return s.split("\\r?\\n"); }

  @NotNull public static String pluralize(@NotNull String word, int count) { return count == 1 ? word : pluralize(word); }

  /**
   * Only suffix rules apply here ("box" to "boxes", "city" to "cities", "day" to "days"), so an
   * irregular noun such as "child" just gets an "s", unlike the platform, whose pluralizer knows
   * irregular forms.
   */
  @NotNull public static String pluralize(@NotNull String word) {
    if (word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh")) return word + "es";
    if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) return word.substring(0, word.length() - 1) + "ies";
    return word + "s";
  }

  @NotNull public static String formatOrdinal(long n) {
    long mod100 = n % 100, mod10 = n % 10;
    String suffix = mod100 >= 11 && mod100 <= 13 ? "th" : mod10 == 1 ? "st" : mod10 == 2 ? "nd" : mod10 == 3 ? "rd" : "th";
    return n + suffix;
  }

  public static boolean isDecimalDigit(char c) { return c >= '0' && c <= '9'; }
  public static boolean isOctalDigit(char c) { return c >= '0' && c <= '7'; }
  public static boolean isHexDigit(char c) { return isDecimalDigit(c) || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F'; }

  @NotNull public static String toHexString(byte @NotNull [] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
    return sb.toString();
  }

  @NotNull public static String escapeToRegexp(@NotNull String text) { return Pattern.quote(text).replace("\\Q", "").replace("\\E", "").replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1"); }

  @NotNull public static String escapeStringCharacters(@NotNull String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\n': sb.append("\\n"); break;
        case '\t': sb.append("\\t"); break;
        case '\r': sb.append("\\r"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  @NotNull public static String escapeXmlEntities(@NotNull String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  @NotNull public static String unescapeXmlEntities(@NotNull String s) {
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
  }

  @NotNull public static String unquoteString(@NotNull String s, char quote) {
    return s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote ? s.substring(1, s.length() - 1) : s;
  }
}
