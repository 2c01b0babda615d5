// Host stand-in (stubs/): a stub index with string keys.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

public abstract class StringStubIndexExtension<Psi extends PsiElement> extends StubIndexExtension<String, Psi> {
}
