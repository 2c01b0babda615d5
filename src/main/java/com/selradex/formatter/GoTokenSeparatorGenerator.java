package com.selradex.formatter;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.lang.TokenSeparatorGenerator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The white space Go code needs where an edit puts two elements side by side: a line break (at the
 * indentation of the line already there) around statements, declarations, specs, fields, case
 * clauses and after a line comment; a space before a comment that follows code, around "=" and ":=",
 * after a comma, and after a word followed by a word or a string that would otherwise run together.
 */
public class GoTokenSeparatorGenerator implements TokenSeparatorGenerator {
  @Nullable
  @Override
  public ASTNode generateWhitespaceBetweenTokens(@NotNull ASTNode left, @NotNull ASTNode right) {
    if (left.getElementType() == GoTypes.SEMICOLON_SYNTHETIC || right.getElementType() == GoTypes.SEMICOLON_SYNTHETIC) return null;
    if (left.getElementType() != GoParserDefinition.Lazy.LINE_COMMENT && GoParserDefinition.Lazy.COMMENTS.contains(right.getElementType())) {
      return new PsiWhiteSpaceImpl(" ");
    }
    if (left.getElementType() == GoParserDefinition.Lazy.LINE_COMMENT || isOnOwnLine(left.getPsi()) || isOnOwnLine(right.getPsi())) {
      boolean opening = left.getElementType() == GoTypes.LBRACE || left.getElementType() == GoTypes.LPAREN;
      // The line takes the indentation of the line before; after an opening brace one level deeper,
      // before a closing one that of the line it opened on.
      String indent = opening ? indentation(left) + "\t" : isClosing(right) ? indentation(right.getTreeParent()) : indentation(left);
      return new PsiWhiteSpaceImpl("\n" + indent);
    }
    // A body given to a function: "func f() {".
    if (right.getElementType() == GoTypes.BLOCK) return new PsiWhiteSpaceImpl(" ");
    if (isAssign(left) || isAssign(right)) return new PsiWhiteSpaceImpl(" ");
    // After a comma, unless another item has yet to come between (a comma or a closing bracket follows).
    if (left.getElementType() == GoTypes.COMMA && right.getElementType() != GoTypes.COMMA && !isClosing(right)
        && right.getElementType() != GoTypes.RBRACK) {
      return new PsiWhiteSpaceImpl(" ");
    }
    // The colon goes between a key and its value.
    if (left.getElementType() == GoTypes.KEY) return null;
    String text = left.getText(), next = right.getText();
    boolean words = !text.isEmpty() && !next.isEmpty() && isWordChar(text.charAt(text.length() - 1))
                    && (isWordChar(next.charAt(0)) || next.charAt(0) == '"' || next.charAt(0) == '`');
    return words ? new PsiWhiteSpaceImpl(" ") : null;
  }

  private static boolean isOnOwnLine(@NotNull PsiElement e) {
    if (e instanceof GoCaseClause || e instanceof GoImportDeclaration || e instanceof GoPackageClause || e instanceof GoFieldDeclaration
        || e instanceof GoMethodSpec) {
      return true;
    }
    // Not the statements in the header of an if, for or switch.
    if (e instanceof GoStatement || e instanceof GoTopLevelDeclaration) {
      return !(e.getParent() instanceof GoStatement) || e.getParent() instanceof GoStatementsHolder || e.getParent() instanceof GoDeclarationStatement;
    }
    // A spec in a parenthesized declaration.
    return (e instanceof GoVarOrConstSpec || e instanceof GoTypeSpec || e instanceof GoImportSpec) && e.getPrevSibling() != null
           && hasLparen(e.getParent());
  }

  private static boolean hasLparen(@Nullable PsiElement declaration) {
    for (PsiElement child = declaration == null ? null : declaration.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == GoTypes.LPAREN) return true;
    }
    return false;
  }

  private static boolean isAssign(@NotNull ASTNode node) {
    return node.getElementType() == GoTypes.ASSIGN || node.getElementType() == GoTypes.VAR_ASSIGN;
  }

  private static boolean isClosing(@NotNull ASTNode node) {
    return node.getElementType() == GoTypes.RBRACE || node.getElementType() == GoTypes.RPAREN;
  }

  /** The white space at the start of the node's line. */
  @NotNull
  private static String indentation(@NotNull ASTNode node) {
    PsiElement element = node.getPsi();
    String text = element.getContainingFile().getText();
    int offset = Math.min(element.getTextRange().getStartOffset(), text.length());
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    int end = lineStart;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(lineStart, end);
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
