// Host stand-in (stubs/): small PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class PsiUtilCore {
  /**
   * Gives the node's type only, unlike the platform, which asks stub-based elements and files for
   * their own element type.
   */
  public static IElementType getElementType(PsiElement element) {
    return element == null || element.getNode() == null ? null : element.getNode().getElementType();
  }
}
