// Host stand-in (stubs/): steps over the syntax tree around a node.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the IntelliJ Platform, these sibling searches skip only white space, not empty nodes too.
 */
public class FormatterUtil {
  /** The next sibling of the node. */
  @Nullable public static ASTNode getNext(@Nullable ASTNode node) { return node == null ? null : node.getTreeNext(); }

  @Nullable public static ASTNode getNextNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode next = node == null ? null : node.getTreeNext();
    while (next != null && isWhitespace(next)) next = next.getTreeNext();
    return next;
  }

  @Nullable public static ASTNode getPreviousNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode prev = node == null ? null : node.getTreePrev();
    while (prev != null && isWhitespace(prev)) prev = prev.getTreePrev();
    return prev;
  }

  private static boolean isWhitespace(ASTNode node) { return node.getPsi() instanceof PsiWhiteSpace; }
}
