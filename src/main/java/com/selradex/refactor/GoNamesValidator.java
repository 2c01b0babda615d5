package com.selradex.refactor;

import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells Go identifiers from other text: an identifier is one identifier token (so no keyword).
 */
public class GoNamesValidator {
  public static final GoNamesValidator INSTANCE = new GoNamesValidator();

  public boolean isIdentifier(@NotNull String name, @Nullable Project project) {
    GoLexer lexer = new GoLexer();
    lexer.start(name);
    if (lexer.getTokenType() != GoTypes.IDENTIFIER || lexer.getTokenEnd() != name.length()) return false;
    lexer.advance();
    return lexer.getTokenType() == null;
  }
}
