// Host stand-in (stubs/): what the tree edits do besides linking nodes: where an added element meets
// its neighbours with no white space between, the language's separator generator gives the white
// space its syntax needs (the stand-in has no formatter to run afterwards).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.TokenSeparatorGenerator;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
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

  /** The white space that starts the line of the node. */
  @NotNull
  public static String lineIndent(@Nullable ASTNode node) {
    if (!(node instanceof TreeElement)) return "";
    String text = ((TreeElement)node).getRoot().getText();
    int start = node.getStartOffset(), end = text.lastIndexOf('\n', start - 1) + 1;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(text.lastIndexOf('\n', start - 1) + 1, end);
  }

  /**
   * Lines after the first of added nodes keep their indentation relative to the first line: the
   * indentation of the line they came from gives way to that of the line they now stand on.
   */
  public static void reindent(@NotNull ASTNode first, @NotNull ASTNode last, @NotNull String from) {
    String to = lineIndent(first);
    if (to.equals(from)) return;
    List<ASTNode> leaves = new ArrayList<>();
    for (ASTNode node = first; node != null; node = node == last ? null : node.getTreeNext()) collectLeaves(node, leaves);
    boolean lineStart = false;
    for (ASTNode leaf : leaves) {
      String text = leaf.getText();
      boolean space = leaf.getPsi() instanceof PsiWhiteSpace;
      if (space && (lineStart || text.indexOf('\n') >= 0)) {
        int indent = text.lastIndexOf('\n') + 1;
        String rest = text.substring(indent);
        String shifted = text.substring(0, indent) + (rest.startsWith(from) ? to + rest.substring(from.length()) : rest);
        if (!shifted.equals(text)) leaf.getTreeParent().replaceChild(leaf, new PsiWhiteSpaceImpl(shifted));
      }
      else if (lineStart && !text.isBlank() && from.isEmpty()) {
        leaf.getTreeParent().addChild(new PsiWhiteSpaceImpl(to), leaf);
      }
      lineStart = text.endsWith("\n");
    }
  }

  private static void collectLeaves(@NotNull ASTNode node, @NotNull List<ASTNode> leaves) {
    if (node instanceof LeafElement) leaves.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectLeaves(child, leaves);
  }

  /**
   * What the formatter does after a command, for white space only: in the part of the file that
   * changed, a run of blank leaves (white space, line breaks that end statements) keeps at most one
   * empty line, no spaces before a line break, and the indentation of its last leaf.
   */
  public static void tidyChanged(@NotNull PsiFile file, @NotNull String before) {
    String after = file.getText();
    int start = 0, end = after.length(), oldEnd = before.length();
    while (start < end && start < oldEnd && after.charAt(start) == before.charAt(start)) start++;
    while (end > start && oldEnd > start && after.charAt(end - 1) == before.charAt(oldEnd - 1)) { end--; oldEnd--; }
    tidy(file.getNode(), TextRange.create(start, end));
  }

  private static void tidy(@NotNull ASTNode parent, @NotNull TextRange changed) {
    List<ASTNode> run = new ArrayList<>();
    for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getTextLength() == 0) continue;
      if (child instanceof LeafElement && child.getText().isBlank()) {
        run.add(child);
        continue;
      }
      if (!run.isEmpty()) tidyRun(run, child, changed);
      run.clear();
      if (!(child instanceof LeafElement)) tidy(child, changed);
    }
    if (!run.isEmpty()) tidyRun(run, null, changed);
  }

  private static void tidyRun(@NotNull List<ASTNode> run, @Nullable ASTNode next, @NotNull TextRange changed) {
    int start = run.get(0).getStartOffset();
    StringBuilder text = new StringBuilder(), tokens = new StringBuilder();
    for (ASTNode node : run) {
      text.append(node.getText());
      if (!(node.getPsi() instanceof PsiWhiteSpace)) tokens.append(node.getText());
    }
    if (start > changed.getEndOffset() || start + text.length() < changed.getStartOffset() || text.indexOf("\n") < 0) return;
    long breaks = text.chars().filter(c -> c == '\n').count(), tokenBreaks = tokens.chars().filter(c -> c == '\n').count();
    String last = run.get(run.size() - 1).getText();
    String space = "\n".repeat((int)(Math.max(tokenBreaks, Math.min(breaks, 2)) - tokenBreaks)) + last.substring(last.lastIndexOf('\n') + 1);
    if (text.toString().equals(tokens + space)) return;
    ASTNode parent = run.get(0).getTreeParent();
    for (ASTNode node : run) {
      if (node.getPsi() instanceof PsiWhiteSpace) parent.removeChild(node);
    }
    if (!space.isEmpty()) parent.addChild(new PsiWhiteSpaceImpl(space), next);
  }
}
