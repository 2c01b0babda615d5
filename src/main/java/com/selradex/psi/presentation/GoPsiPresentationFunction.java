package com.selradex.psi.presentation;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

/**
 * How GoPsiPresentationBuilder shows a named type (the type spec's GoSpecType, or the type name
 * itself when it is not resolved) and the name of a parameter.
 */
public interface GoPsiPresentationFunction extends Function<PsiElement, String> {
}
