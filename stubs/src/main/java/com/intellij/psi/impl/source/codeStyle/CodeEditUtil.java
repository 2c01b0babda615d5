// Host stand-in (stubs/): what the tree edits do besides linking nodes: where an added element meets
// its neighbours with no white space between, the language's separator generator gives the white
// space its syntax needs, and that separator goes again with what it separated; added lines keep
// their indentation relative to their first line (the stand-in has no formatter to run afterwards).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.TokenSeparatorGenerator;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CodeEditUtil {
  private static final Key<Boolean> SEPARATOR = Key.create("SEPARATOR");

  private CodeEditUtil() {}

  /** Separates the nodes from first to last, just added to the tree, from the nodes around them. */
  public static void separateAdded(@NotNull ASTNode first, @NotNull ASTNode last) {
    takeLineBreak(first);
    // An empty node (an empty import list, say) is no token to keep apart from.
    ASTNode prev = nonEmptyBefore(first.getTreePrev()), next = nonEmptyAfter(last.getTreeNext());
    makePlaceHolderBetweenTokens(prev, first);
    makePlaceHolderBetweenTokens(last, next);
  }

  /**
   * After a removal: a separator made for an added node goes when the node it kept apart went and
   * a blank leaf (or nothing) stands on its other side; removed nodes that stood alone on their
   * line take the line with them.
   */
  public static void dropSeparator(@NotNull ASTNode parent, @Nullable ASTNode prev, @Nullable ASTNode next) {
    // An empty node (a synthetic semicolon, say) is no token to keep apart from.
    prev = nonEmptyBefore(prev);
    next = nonEmptyAfter(next);
    if (isSeparator(prev) && (next == null || isBlank(next))) prev.getTreeParent().removeChild(prev);
    else if (isSeparator(next) && (prev == null || isBlank(prev))) next.getTreeParent().removeChild(next);
    else takeLine(prev, next, parent);
  }

  /** Removed nodes that stood alone on their line (in the parent) take the line break before them with them. */
  private static void takeLine(@Nullable ASTNode prev, @Nullable ASTNode next, @NotNull ASTNode parent) {
    for (ASTNode p = parent; p != null && (prev == null || next == null); p = p.getTreeParent()) {
      if (prev == null) prev = nonEmptyBefore(p.getTreePrev());
      if (next == null) next = nonEmptyAfter(p.getTreeNext());
    }
    if (prev == null || next == null || !isBlank(prev) || !isBlank(next) || !prev.getText().contains("\n") || !next.getText().contains("\n")) return;
    String before = prev.getText().substring(0, prev.getText().lastIndexOf('\n'));
    if (before.isEmpty()) prev.getTreeParent().removeChild(prev);
    else prev.getTreeParent().replaceChild(prev, new PsiWhiteSpaceImpl(before));
  }

  /** The node, or the nearest one before it that is not empty. */
  @Nullable
  private static ASTNode nonEmptyBefore(@Nullable ASTNode node) {
    while (node != null && node.getTextLength() == 0) node = node.getTreePrev();
    return node;
  }

  /** The node, or the nearest one after it that is not empty. */
  @Nullable
  private static ASTNode nonEmptyAfter(@Nullable ASTNode node) {
    while (node != null && node.getTextLength() == 0) node = node.getTreeNext();
    return node;
  }

  private static boolean isSeparator(@Nullable ASTNode node) {
    return node instanceof TreeElement && ((TreeElement)node).getUserData(SEPARATOR) != null;
  }

  private static boolean isBlank(@NotNull ASTNode node) {
    return node instanceof LeafElement && !node.getText().isEmpty() && node.getText().isBlank();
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
    if (indent.isEmpty()) return;
    PsiWhiteSpaceImpl space = new PsiWhiteSpaceImpl(indent);
    space.putUserData(SEPARATOR, true);
    parent.addChild(space, added.getTreeNext());
  }

  private static void makePlaceHolderBetweenTokens(@Nullable ASTNode left, @Nullable ASTNode right) {
    if (left == null || right == null || left.getPsi() instanceof PsiWhiteSpace || right.getPsi() instanceof PsiWhiteSpace) return;
    PsiElement parent = right.getTreeParent().getPsi();
    TokenSeparatorGenerator generator = PluginManagerCore.forLanguage("com.intellij.lang.tokenSeparatorGenerator", parent.getLanguage());
    ASTNode space = generator == null ? null : generator.generateWhitespaceBetweenTokens(left, right);
    if (space == null) return;
    ((TreeElement)space).putUserData(SEPARATOR, true);
    right.getTreeParent().addChild(space, right);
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
    boolean lineStart = false, afterEmpty = false;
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
      // White space right after an empty token (a synthetic semicolon) breaks the line for it: the line
      // after it takes the indentation once.
      lineStart = text.endsWith("\n") && !(space && afterEmpty);
      afterEmpty = text.isEmpty();
    }
  }

  private static void collectLeaves(@NotNull ASTNode node, @NotNull List<ASTNode> leaves) {
    if (node instanceof LeafElement) leaves.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectLeaves(child, leaves);
  }

  /**
   * Marks a node for the formatter that runs after the command. The stand-in has no formatter: the
   * white space around moved nodes comes from separateAdded, so nothing is left to mark.
   */
  public static void markToReformat(@NotNull ASTNode node, boolean value) {}
}
