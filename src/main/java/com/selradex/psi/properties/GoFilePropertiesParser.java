package com.selradex.psi.properties;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.lexer.GoLexer;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a Go file declares before its first declaration from the text alone, with the lexer
 * and without building PSI, so that indexing stays cheap.
 */
public class GoFilePropertiesParser {
  private static final TokenSet SKIPPED = TokenSet.create(TokenType.WHITE_SPACE, GoParserDefinition.Lazy.LINE_COMMENT,
                                                          GoParserDefinition.Lazy.MULTILINE_COMMENT, GoTypes.SEMICOLON,
                                                          GoTypes.SEMICOLON_SYNTHETIC);
  private final Lexer myLexer = new GoLexer();

  /**
   * The imports after the package clause, in their order. Reading stops at the first token that
   * does not belong to an import declaration; a malformed spec is skipped.
   */
  @NotNull
  public List<GoImport> parseImports(@NotNull CharSequence text) {
    List<GoImport> result = new ArrayList<>();
    myLexer.start(text);
    if (next() == GoTypes.PACKAGE) {
      myLexer.advance();
      if (next() == GoTypes.IDENTIFIER) myLexer.advance();
    }
    while (next() == GoTypes.IMPORT) {
      myLexer.advance();
      if (next() != GoTypes.LPAREN) {
        parseSpec(result);
        continue;
      }
      myLexer.advance();
      while (next() != null && next() != GoTypes.RPAREN) {
        if (!parseSpec(result)) myLexer.advance();
      }
      if (next() == GoTypes.RPAREN) myLexer.advance();
    }
    return result;
  }

  /**
   * Reads one spec: an optional alias and the path. False when no path follows.
   */
  private boolean parseSpec(@NotNull List<GoImport> result) {
    String alias = null;
    if (next() == GoTypes.IDENTIFIER || next() == GoTypes.DOT) {
      alias = myLexer.getTokenText();
      myLexer.advance();
    }
    IElementType type = next();
    if (type != GoTypes.STRING && type != GoTypes.RAW_STRING) return false;
    result.add(new GoImport(GoStringManipulator.unquote(myLexer.getTokenText()), alias));
    myLexer.advance();
    return true;
  }

  @Nullable
  private IElementType next() {
    while (SKIPPED.contains(myLexer.getTokenType())) myLexer.advance();
    return myLexer.getTokenType();
  }
}
