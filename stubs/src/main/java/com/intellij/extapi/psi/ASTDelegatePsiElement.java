// Host stand-in (stubs/): a PSI element that delegates to its tree node.
package com.intellij.extapi.psi;

import com.intellij.psi.impl.PsiElementBase;

public abstract class ASTDelegatePsiElement extends PsiElementBase {
  @Override public String toString() { return getClass().getSimpleName() + "(" + getNode().getElementType() + ")"; }
}
