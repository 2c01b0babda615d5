// Host stand-in (stubs/): whether two pieces of code are the same: same kinds of nodes with the same
// tokens, white space and comments left out, and references that resolve alike.
package com.intellij.codeInsight;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PsiEquivalenceUtil {
  public static boolean areElementsEquivalent(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    if (element1 == element2) return true;
    if (element1.getClass() != element2.getClass()) return false;
    ASTNode node1 = element1.getNode();
    ASTNode node2 = element2.getNode();
    if (node1 != null && node2 != null && node1.getElementType() != node2.getElementType()) return false;
    PsiReference reference1 = element1.getReference();
    PsiReference reference2 = element2.getReference();
    if (reference1 != null && reference2 != null) {
      PsiElement target1 = reference1.resolve();
      PsiElement target2 = reference2.resolve();
      if (target1 != null || target2 != null) {
        if (target1 == null || target2 == null || !element1.getManager().areElementsEquivalent(target1, target2)) return false;
      }
    }
    List<PsiElement> children1 = significantChildren(element1);
    List<PsiElement> children2 = significantChildren(element2);
    if (children1.isEmpty() && children2.isEmpty()) return element1.textMatches(element2);
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areElementsEquivalent(children1.get(i), children2.get(i))) return false;
    }
    return true;
  }

  private static List<PsiElement> significantChildren(PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace) && !(child instanceof PsiComment)) result.add(child);
    }
    return result;
  }
}
