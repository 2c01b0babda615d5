// Host stand-in (stubs/): a syntax error in the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import org.jetbrains.annotations.NotNull;

/**
 * In the platform the error element is its own composite node; here it wraps one.
 */
public class PsiErrorElementImpl extends ASTWrapperPsiElement implements PsiErrorElement {
  public static final Key<String> ERROR_DESCRIPTION = Key.create("ERROR_DESCRIPTION");

  public PsiErrorElementImpl(@NotNull CompositeElement node) { super(node); }

  @NotNull @Override public String getErrorDescription() {
    String description = getNode().getUserData(ERROR_DESCRIPTION);
    return description == null ? "" : description;
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitErrorElement(this); }
  @Override public String toString() { return "PsiErrorElement:" + getErrorDescription(); }
}
