// Host stand-in (stubs/): an element other languages can be injected into (signature-only piece of
// the ci branch).
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
}
