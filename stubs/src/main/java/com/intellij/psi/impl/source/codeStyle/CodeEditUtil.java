// Host stand-in (stubs/): what the tree edits do besides linking nodes: where an added element meets
// its neighbours with no white space between, the language's separator generator gives the white
// space its syntax needs (the stand-in has no formatter to run afterwards).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.TokenSeparatorGenerator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeEditUtil {
  private CodeEditUtil() {}

  /** Separates the nodes from first to last, just added to the tree, from the nodes around them. */
  public static void separateAdded(@NotNull ASTNode first, @NotNull ASTNode last) {
    makePlaceHolderBetweenTokens(first.getTreePrev(), first);
    makePlaceHolderBetweenTokens(last, last.getTreeNext());
  }

  private static void makePlaceHolderBetweenTokens(@Nullable ASTNode left, @Nullable ASTNode right) {
    if (left == null || right == null || left.getPsi() instanceof PsiWhiteSpace || right.getPsi() instanceof PsiWhiteSpace) return;
    PsiElement parent = right.getTreeParent().getPsi();
    TokenSeparatorGenerator generator = PluginManagerCore.forLanguage("com.intellij.lang.tokenSeparatorGenerator", parent.getLanguage());
    ASTNode space = generator == null ? null : generator.generateWhitespaceBetweenTokens(left, right);
    if (space != null) right.getTreeParent().addChild(space, right);
  }

  /**
   * Marks a node for the formatter that runs after the command. The stand-in has no formatter: the
   * white space around moved nodes comes from separateAdded, so nothing is left to mark.
   */
  public static void markToReformat(@NotNull ASTNode node, boolean value) {}
}
