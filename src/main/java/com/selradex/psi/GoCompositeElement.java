package com.selradex.psi;

import com.intellij.psi.PsiElement;

/**
 * Every Go PSI element that is not a token.
 */
public interface GoCompositeElement extends PsiElement {
}
