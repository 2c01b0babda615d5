/*
 * Ties the Go language to its lexer, parser, PSI factory and file class, so the platform can build
 * a tree for a Go file. GoLexer splits the text into tokens, GoParser builds AST nodes under the
 * FILE root type, createElement turns a node into PSI through GoTypes.Factory, and createFile
 * wraps the whole in a GoFile. The comment and string token sets tell the platform which tokens
 * are comments and which are string literals.
 */
package com.selradex;

import com.selradex.lexer.GoLexer;
import com.selradex.parser.GoParser;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTokenType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class GoParserDefinition implements ParserDefinition {
  /**
   * This is the root node type of each Go file's tree, and the GoFile from createFile sits on it.
   */
  public static final IFileElementType FILE = new IFileElementType("GO_FILE", GoLanguage.INSTANCE);

  /**
   * The comment token types, kept apart from GoTypes, which holds the tokens the parser reads.
   */
  public static final class Lazy {
    public static final IElementType LINE_COMMENT = new GoTokenType("GO_LINE_COMMENT");
    public static final IElementType MULTILINE_COMMENT = new GoTokenType("GO_MULTILINE_COMMENT");
    public static final TokenSet COMMENTS = TokenSet.create(LINE_COMMENT, MULTILINE_COMMENT);
    /**
     * Rune literals (CHAR) count as string literals here, alongside interpreted and raw strings.
     */
    public static final TokenSet STRING_LITERALS = TokenSet.create(GoTypes.STRING, GoTypes.RAW_STRING, GoTypes.CHAR);
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // Each call builds a new lexer, so a lexer is never shared between callers.
    return new GoLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return Lazy.COMMENTS;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return Lazy.STRING_LITERALS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // The node's element type decides which PSI class GoTypes.Factory builds for it.
    return GoTypes.Factory.createElement(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoFile(viewProvider);
  }
}
