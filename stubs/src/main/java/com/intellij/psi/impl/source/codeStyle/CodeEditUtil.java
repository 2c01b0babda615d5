// Host stand-in (stubs/): what the tree edits do besides linking nodes: where an added element meets
// its neighbours with no white space between, the language's separator generator gives the white
// space its syntax needs (the stand-in has no formatter to run afterwards).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.TokenSeparatorGenerator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CodeEditUtil {
  private CodeEditUtil() {}

  /** Separates the nodes from first to last, just added to the tree, from the nodes around them. */
  public static void separateAdded(@NotNull ASTNode first, @NotNull ASTNode last) {
    takeLineBreak(first);
    makePlaceHolderBetweenTokens(first.getTreePrev(), first);
    makePlaceHolderBetweenTokens(last, last.getTreeNext());
  }

  /**
   * An added line break that is a token (one that ends a statement, say) takes the place of the
   * last line break of the white space just before it; the indentation after that goes after it.
   */
  private static void takeLineBreak(@NotNull ASTNode added) {
    ASTNode prev = added.getTreePrev();
    if (!(added instanceof LeafElement) || added.getPsi() instanceof PsiWhiteSpace || !added.getText().isBlank() || added.getText().indexOf('\n') < 0
        || prev == null || !(prev.getPsi() instanceof PsiWhiteSpace) || prev.getText().indexOf('\n') < 0) {
      return;
    }
    String text = prev.getText();
    ASTNode parent = prev.getTreeParent();
    String before = text.substring(0, text.lastIndexOf('\n')), indent = text.substring(text.lastIndexOf('\n') + 1);
    if (!before.isEmpty()) parent.addChild(new PsiWhiteSpaceImpl(before), prev);
    parent.removeChild(prev);
    if (!indent.isEmpty()) parent.addChild(new PsiWhiteSpaceImpl(indent), added.getTreeNext());
  }

  private static void makePlaceHolderBetweenTokens(@Nullable ASTNode left, @Nullable ASTNode right) {
    if (left == null || right == null || left.getPsi() instanceof PsiWhiteSpace || right.getPsi() instanceof PsiWhiteSpace) return;
    PsiElement parent = right.getTreeParent().getPsi();
    TokenSeparatorGenerator generator = PluginManagerCore.forLanguage("com.intellij.lang.tokenSeparatorGenerator", parent.getLanguage());
    ASTNode space = generator == null ? null : generator.generateWhitespaceBetweenTokens(left, right);
    if (space != null) right.getTreeParent().addChild(space, right);
  }

  /**
   * Where a removal brings two runs of blank leaves (white space, line breaks that end statements)
   * side by side, keeps the run with more line breaks (the later one, which holds the indentation
   * of what follows, when they have as many): the lines stand as they did around the removed part.
   */
  public static void joinWhiteSpace(@Nullable ASTNode prev, @Nullable ASTNode next) {
    List<ASTNode> before = blankRun(prev, true), after = blankRun(next, false);
    if (before.isEmpty() || after.isEmpty()) return;
    for (ASTNode node : lineBreaks(before) > lineBreaks(after) ? after : before) node.getTreeParent().removeChild(node);
  }

  @NotNull
  private static List<ASTNode> blankRun(@Nullable ASTNode from, boolean backward) {
    List<ASTNode> run = new ArrayList<>();
    for (ASTNode n = from; n instanceof LeafElement && !n.getText().isEmpty() && n.getText().isBlank(); n = backward ? n.getTreePrev() : n.getTreeNext()) {
      run.add(n);
    }
    return run;
  }

  private static long lineBreaks(@NotNull List<ASTNode> run) {
    return run.stream().mapToLong(n -> n.getText().chars().filter(c -> c == '\n').count()).sum();
  }
}
