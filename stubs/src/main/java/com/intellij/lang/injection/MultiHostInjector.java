// Host stand-in (stubs/): injects other languages into host elements.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);

  @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
