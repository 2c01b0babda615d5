package com.selradex.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.selradex.GoParserDefinition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

import static com.selradex.GoTypes.*;
import static java.util.Map.entry;

/**
 * A hand-written lexer for Go source.
 * <p>
 * It follows the Go spec, including automatic semicolon insertion: before a newline after a line that ends with
 * an identifier, a literal, one of the keywords break, continue, fallthrough, return or one of ++ -- ) ] } stands
 * the empty token {@code SEMICOLON_SYNTHETIC} (comments do not count); every newline is white space, so a blank
 * line shows two.
 * The state is 1 when such a newline would insert a semicolon and 0 otherwise, so lexing may restart at any
 * token with its state.
 */
public class GoLexer extends LexerBase {
  private static final Map<String, IElementType> KEYWORDS = Map.ofEntries(
    entry("break", BREAK), entry("case", CASE), entry("chan", CHAN), entry("const", CONST),
    entry("continue", CONTINUE), entry("default", DEFAULT), entry("defer", DEFER), entry("else", ELSE),
    entry("fallthrough", FALLTHROUGH), entry("for", FOR), entry("func", FUNC), entry("go", GO),
    entry("goto", GOTO), entry("if", IF), entry("import", IMPORT), entry("interface", INTERFACE),
    entry("map", MAP), entry("package", PACKAGE), entry("range", RANGE), entry("return", RETURN),
    entry("select", SELECT), entry("struct", STRUCT), entry("switch", SWITCH), entry("type", TYPE_),
    entry("var", VAR));

  private static final Map<String, IElementType> OPERATORS = Map.ofEntries(
    entry("+", PLUS), entry("-", MINUS), entry("*", MUL), entry("/", QUOTIENT), entry("%", REMAINDER),
    entry("&", BIT_AND), entry("|", BIT_OR), entry("^", BIT_XOR), entry("<<", SHIFT_LEFT),
    entry(">>", SHIFT_RIGHT), entry("&^", BIT_CLEAR), entry("+=", PLUS_ASSIGN), entry("-=", MINUS_ASSIGN),
    entry("*=", MUL_ASSIGN), entry("/=", QUOTIENT_ASSIGN), entry("%=", REMAINDER_ASSIGN),
    entry("&=", BIT_AND_ASSIGN), entry("|=", BIT_OR_ASSIGN), entry("^=", BIT_XOR_ASSIGN),
    entry("<<=", SHIFT_LEFT_ASSIGN), entry(">>=", SHIFT_RIGHT_ASSIGN), entry("&^=", BIT_CLEAR_ASSIGN),
    entry("&&", COND_AND), entry("||", COND_OR), entry("<-", ARROW), entry("++", PLUS_PLUS),
    entry("--", MINUS_MINUS), entry("==", EQ), entry("<", LESS), entry(">", GREATER), entry("=", ASSIGN),
    entry("!", NOT), entry("!=", NOT_EQ), entry("<=", LESS_OR_EQUAL), entry(">=", GREATER_OR_EQUAL),
    entry(":=", VAR_ASSIGN), entry("...", TRIPLE_DOT), entry("(", LPAREN), entry(")", RPAREN),
    entry("[", LBRACK), entry("]", RBRACK), entry("{", LBRACE), entry("}", RBRACE), entry(",", COMMA),
    entry(".", DOT), entry(";", SEMICOLON), entry(":", COLON), entry("~", TILDE));

  /** The tokens after which a newline ends the statement. */
  private static final TokenSet ENDS_STATEMENT = TokenSet.create(
    IDENTIFIER, INT, HEX, OCT, BIN, FLOAT, DECIMALI, FLOATI, CHAR, STRING, RAW_STRING,
    BREAK, CONTINUE, FALLTHROUGH, RETURN, PLUS_PLUS, MINUS_MINUS, RPAREN, RBRACK, RBRACE);

  /** The tokens that leave the semicolon decision as it was. */
  private static final TokenSet TRANSPARENT = TokenSet.create(
    TokenType.WHITE_SPACE, TokenType.BAD_CHARACTER, GoParserDefinition.Lazy.LINE_COMMENT,
    GoParserDefinition.Lazy.MULTILINE_COMMENT);

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  /** The state before the current token. */
  private int myState;
  /** Whether a newline read now would have a synthetic semicolon before it. */
  private boolean mySemi;

  public GoLexer() {
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    mySemi = initialState == 1;
    advance();
  }

  @Override
  public int getState() {
    return myState;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    myState = mySemi ? 1 : 0;
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    myTokenType = lexToken(myTokenStart);
    if (!TRANSPARENT.contains(myTokenType)) mySemi = ENDS_STATEMENT.contains(myTokenType);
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

  /** Reads the token at {@code pos} (which is before the end), sets {@code myTokenEnd} and returns its type. */
  @NotNull
  private IElementType lexToken(int pos) {
    char c = at(pos);
    if (c == '\n' && mySemi) return token(pos, SEMICOLON_SYNTHETIC);
    if (isWhiteSpace(c)) {
      int i = pos + 1;
      while (i < myEnd && isWhiteSpace(at(i))) i++;
      return token(i, TokenType.WHITE_SPACE);
    }
    if (c == '/' && at(pos + 1) == '/') {
      int i = pos + 2;
      while (i < myEnd && at(i) != '\n') i++;
      return token(i, GoParserDefinition.Lazy.LINE_COMMENT);
    }
    if (c == '/' && at(pos + 1) == '*') {
      int i = pos + 2;
      while (i < myEnd && !(at(i) == '*' && at(i + 1) == '/')) i++;
      return token(Math.min(i + 2, myEnd), GoParserDefinition.Lazy.MULTILINE_COMMENT);
    }
    if (isDigit(c) || c == '.' && isDigit(at(pos + 1))) return lexNumber(pos);
    if (c == '\'' || c == '"') return token(quotedEnd(pos, c), c == '"' ? STRING : CHAR);
    if (c == '`') {
      int i = pos + 1;
      while (i < myEnd && at(i) != '`') i++;
      return token(Math.min(i + 1, myEnd), RAW_STRING);
    }
    int cp = codePointAt(pos);
    if (isLetter(cp)) {
      int i = pos + Character.charCount(cp);
      while (i < myEnd && (isLetter(cp = codePointAt(i)) || Character.isDigit(cp))) i += Character.charCount(cp);
      return token(i, KEYWORDS.getOrDefault(myBuffer.subSequence(pos, i).toString(), IDENTIFIER));
    }
    for (int len = Math.min(3, myEnd - pos); len > 0; len--) {
      IElementType op = OPERATORS.get(myBuffer.subSequence(pos, pos + len).toString());
      if (op != null) return token(pos + len, op);
    }
    return token(pos + Character.charCount(cp), TokenType.BAD_CHARACTER);
  }

  /**
   * Reads a number literal: decimal, {@code 0x} hex, {@code 0o} or legacy {@code 0}-prefixed octal,
   * {@code 0b} binary, decimal or hex float, each optionally imaginary with an {@code i} suffix.
   * Underscores among the digits belong to the literal; the validity of the digits is left to the annotators.
   */
  @NotNull
  private IElementType lexNumber(int pos) {
    char prefix = at(pos) == '0' ? Character.toLowerCase(at(pos + 1)) : 0;
    IElementType type;
    int i;
    if (prefix == 'b' || prefix == 'o') {
      i = skipDigits(pos + 2, false);
      type = prefix == 'b' ? BIN : OCT;
    }
    else {
      boolean hex = prefix == 'x';
      i = skipDigits(hex ? pos + 2 : pos, hex);
      boolean isFloat = false;
      if (at(i) == '.') {
        i = skipDigits(i + 1, hex);
        isFloat = true;
      }
      int exponent = skipExponent(i, hex ? 'p' : 'e');
      if (exponent > i) {
        i = exponent;
        isFloat = true;
      }
      type = isFloat ? FLOAT : hex ? HEX : at(pos) == '0' && i > pos + 1 ? OCT : INT;
    }
    if (at(i) == 'i') return token(i + 1, type == FLOAT ? FLOATI : DECIMALI);
    return token(i, type);
  }

  private int skipDigits(int i, boolean hex) {
    while (i < myEnd && (isDigit(at(i)) || at(i) == '_' || hex && isHexLetter(at(i)))) i++;
    return i;
  }

  /** Returns the end of the exponent ({@code e} or {@code p}, sign, digits) at {@code i}, or {@code i} if none. */
  private int skipExponent(int i, char letter) {
    if (Character.toLowerCase(at(i)) != letter) return i;
    int digits = at(i + 1) == '+' || at(i + 1) == '-' ? i + 2 : i + 1;
    return isDigit(at(digits)) ? skipDigits(digits, false) : i;
  }

  /** Returns the end of a rune or interpreted string literal: after the closing quote, or at the line end. */
  private int quotedEnd(int pos, char quote) {
    int i = pos + 1;
    while (i < myEnd && at(i) != '\n') {
      char c = at(i++);
      if (c == quote) return i;
      if (c == '\\' && i < myEnd && at(i) != '\n') i++;
    }
    return i;
  }

  @NotNull
  private IElementType token(int end, @NotNull IElementType type) {
    myTokenEnd = end;
    return type;
  }

  /** The character at {@code i}, or 0 past the end. */
  private char at(int i) {
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  /** The code point at {@code i}; a surrogate pair counts only if it lies wholly before the end. */
  private int codePointAt(int i) {
    char c = at(i);
    char next = at(i + 1);
    return Character.isHighSurrogate(c) && Character.isLowSurrogate(next) ? Character.toCodePoint(c, next) : c;
  }

  private boolean isWhiteSpace(char c) {
    return c == ' ' || c == '\t' || c == '\r' || c == '\n' && !mySemi;
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isHexLetter(char c) {
    return c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F';
  }

  private static boolean isLetter(int cp) {
    return cp == '_' || Character.isLetter(cp);
  }
}
