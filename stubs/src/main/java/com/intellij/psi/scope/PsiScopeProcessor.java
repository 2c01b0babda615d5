// Host stand-in (stubs/): receives the declarations met while resolving.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;

public interface PsiScopeProcessor {
  boolean execute(@NotNull PsiElement element, @NotNull ResolveState state);
  default <T> T getHint(@NotNull com.intellij.openapi.util.Key<T> hintKey) { return null; }
}
