// Host stand-in (stubs/): white space.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
