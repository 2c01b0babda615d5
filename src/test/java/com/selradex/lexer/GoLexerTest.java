/*
 * Checks the Go lexer. lex drives it over a string and renders every token as NAME:text, with NAME
 * taken from NAMES, a reverse map built by reflection over the public fields of the token type
 * classes. Along the way lex asserts that tokens are contiguous, cover the whole text and are
 * non-empty except for the synthetic semicolon, so every test also checks coverage. The tests
 * cover semicolon insertion, number literal kinds, strings, runes and comments, longest-match
 * operators and lexing a sub-range.
 */
package com.selradex.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoLexerTest {
  private static final Map<IElementType, String> NAMES = new HashMap<>();

  static {
    // Fields that hold no IElementType are skipped, and if two fields held the same type, the
    // later name would replace the earlier in the map.
    for (Class<?> c : List.of(GoTypes.class, TokenType.class, GoParserDefinition.Lazy.class)) {
      for (Field f : c.getFields()) {
        try {
          if (f.get(null) instanceof IElementType type) NAMES.put(type, f.getName());
        }
        catch (IllegalAccessException e) {
          throw new AssertionError(e);
        }
      }
    }
  }

  /** Lexes {@code text} into "TYPE:text" items, checking that the tokens cover it without gaps or empty tokens but the synthetic semicolon. */
  private static List<String> lex(String text, boolean withWhiteSpace) {
    GoLexer lexer = new GoLexer();
    lexer.start(text);
    List<String> result = new ArrayList<>();
    int offset = 0;
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      assertEquals(offset, lexer.getTokenStart(), "gap or overlap in " + text);
      // The synthetic semicolon is zero-width, so it alone may end where it starts.
      assertTrue(lexer.getTokenEnd() > offset || type == GoTypes.SEMICOLON_SYNTHETIC, "empty token in " + text);
      offset = lexer.getTokenEnd();
      if (withWhiteSpace || type != TokenType.WHITE_SPACE) result.add(NAMES.get(type) + ":" + lexer.getTokenText());
    }
    // The last token must end at the text's end, so any unlexed tail fails the test.
    assertEquals(text.length(), offset);
    return result;
  }

  private static void assertLexes(String text, String... expected) {
    assertEquals(List.of(expected), lex(text, true), text);
  }

  /** Asserts the significant tokens only. */
  private static void assertTokens(String text, String... expected) {
    assertEquals(List.of(expected), lex(text, false), text);
  }

  @Test
  void semicolonInsertion() {
    // The zero-width semicolon comes before the newline run, and after a line comment when one
    // ends the line.
    assertLexes("x\n\n", "IDENTIFIER:x", "SEMICOLON_SYNTHETIC:", "WHITE_SPACE:\n\n");
    assertLexes("x := 1 // c\n", "IDENTIFIER:x", "WHITE_SPACE: ", "VAR_ASSIGN::=", "WHITE_SPACE: ", "INT:1",
      "WHITE_SPACE: ", "LINE_COMMENT:// c", "SEMICOLON_SYNTHETIC:", "WHITE_SPACE:\n");
    assertTokens("return\n}\n", "RETURN:return", "SEMICOLON_SYNTHETIC:", "RBRACE:}", "SEMICOLON_SYNTHETIC:");
    assertTokens("f()\na[i]\ni++\nbreak\n", "IDENTIFIER:f", "LPAREN:(", "RPAREN:)", "SEMICOLON_SYNTHETIC:",
      "IDENTIFIER:a", "LBRACK:[", "IDENTIFIER:i", "RBRACK:]", "SEMICOLON_SYNTHETIC:", "IDENTIFIER:i",
      "PLUS_PLUS:++", "SEMICOLON_SYNTHETIC:", "BREAK:break", "SEMICOLON_SYNTHETIC:");
    assertTokens("'a'\n\"s\" \t\r\n`r`\n1.5i\n", "CHAR:'a'", "SEMICOLON_SYNTHETIC:", "STRING:\"s\"",
      "SEMICOLON_SYNTHETIC:", "RAW_STRING:`r`", "SEMICOLON_SYNTHETIC:", "FLOATI:1.5i", "SEMICOLON_SYNTHETIC:");
    // No semicolon follows {, a comma or +, since the line continues; the final c gets one.
    assertTokens("if x {\n a,\n b +\n c\n", "IF:if", "IDENTIFIER:x", "LBRACE:{", "IDENTIFIER:a", "COMMA:,",
      "IDENTIFIER:b", "PLUS:+", "IDENTIFIER:c", "SEMICOLON_SYNTHETIC:");
    // go and type get none, a comment spanning a newline acts as a line end after x, and y at the
    // end of input without a newline gets none.
    assertTokens("go\ntype\nx /* a\nb */\ny", "GO:go", "TYPE_:type", "IDENTIFIER:x", "MULTILINE_COMMENT:/* a\nb */",
      "SEMICOLON_SYNTHETIC:", "IDENTIFIER:y");
    assertTokens("x; y", "IDENTIFIER:x", "SEMICOLON:;", "IDENTIFIER:y");
  }

  @Test
  void numbers() {
    String[][] cases = {{"INT", "42", "1_000", "0"}, {"HEX", "0x_FF", "0XaB"}, {"BIN", "0b1010_1010", "0B1"},
      {"OCT", "0o17", "0O1_7", "017", "00"}, {"FLOAT", "0x1p-2", "0x1.8P+3", "0x.8p1", "1e10", "1E-3", ".5", "1.",
      "1.5e+3", "1_0.0_1"}, {"DECIMALI", "2i", "0x10i", "0b1i", "017i"}, {"FLOATI", "1.5i", "1e3i", ".5i", "0x1p2i"}};
    for (String[] group : cases) {
      // i starts at 1 because index 0 holds the expected token name.
      for (int i = 1; i < group.length; i++) assertLexes(group[i], group[0] + ":" + group[i]);
    }
    // 1e with no exponent digits splits into INT 1 and the identifier e.
    assertTokens("x.y 1e", "IDENTIFIER:x", "DOT:.", "IDENTIFIER:y", "INT:1", "IDENTIFIER:e");
  }

  @Test
  void stringsRunesAndComments() {
    assertLexes("`a\nb\\`\n", "RAW_STRING:`a\nb\\`", "SEMICOLON_SYNTHETIC:", "WHITE_SPACE:\n");
    // An unterminated raw string runs to the end of input, newline included.
    assertLexes("`open\n", "RAW_STRING:`open\n");
    assertTokens("'\\'' '\\n' '\\u1234' 'é'", "CHAR:'\\''", "CHAR:'\\n'", "CHAR:'\\u1234'", "CHAR:'é'");
    assertTokens("\"a\\\"b\\\\\" \"x", "STRING:\"a\\\"b\\\\\"", "STRING:\"x");
    // Unterminated strings and runes stop before the newline, which then brings a semicolon.
    assertTokens("\"open\n'o\nx", "STRING:\"open", "SEMICOLON_SYNTHETIC:", "CHAR:'o", "SEMICOLON_SYNTHETIC:",
      "IDENTIFIER:x");
    assertTokens("/* open\n", "MULTILINE_COMMENT:/* open\n");
    assertTokens("a/b/*/c*/", "IDENTIFIER:a", "QUOTIENT:/", "IDENTIFIER:b", "MULTILINE_COMMENT:/*/c*/");
  }

  @Test
  void longestMatchOperators() {
    // Each operator takes the longest match; .. lexes as two DOTs, @ as a bad character, and
    // non-ASCII letters form an identifier.
    assertTokens("&^= &^ &= && & <<= << <= <- < >>= >= ... .. := : ~ @ ünï",
      "BIT_CLEAR_ASSIGN:&^=", "BIT_CLEAR:&^", "BIT_AND_ASSIGN:&=", "COND_AND:&&", "BIT_AND:&",
      "SHIFT_LEFT_ASSIGN:<<=", "SHIFT_LEFT:<<", "LESS_OR_EQUAL:<=", "ARROW:<-", "LESS:<", "SHIFT_RIGHT_ASSIGN:>>=",
      "GREATER_OR_EQUAL:>=", "TRIPLE_DOT:...", "DOT:.", "DOT:.", "VAR_ASSIGN::=", "COLON::", "TILDE:~",
      "BAD_CHARACTER:@", "IDENTIFIER:ünï");
    assertTokens("ch<-x--", "IDENTIFIER:ch", "ARROW:<-", "IDENTIFIER:x", "MINUS_MINUS:--");
  }

  @Test
  void honoursStartAndEndOffsets() {
    GoLexer lexer = new GoLexer();
    // Lexing offsets 3 to 6 covers only "a+b", and token starts are absolute buffer offsets rather
    // than counted from 3.
    lexer.start("xx a+b yy", 3, 6, 0);
    List<String> tokens = new ArrayList<>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      tokens.add(lexer.getTokenStart() + ":" + lexer.getTokenText());
    }
    assertEquals(List.of("3:a", "4:+", "5:b"), tokens);
    assertEquals(6, lexer.getBufferEnd());
    assertNull(lexer.getTokenType());
  }
}
