// Host stand-in (stubs/): what a language gives the host to lex, parse and build PSI.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public interface ParserDefinition {
  @NotNull Lexer createLexer(Project project);
  @NotNull PsiParser createParser(Project project);
  @NotNull IFileElementType getFileNodeType();
  @NotNull default TokenSet getWhitespaceTokens() { return TokenSet.WHITE_SPACE; }
  @NotNull TokenSet getCommentTokens();
  @NotNull TokenSet getStringLiteralElements();
  @NotNull PsiElement createElement(ASTNode node);
  @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider);
}
