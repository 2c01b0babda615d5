// Host stand-in (stubs/): gives the parameter-name hints shown inside calls of a language.
package com.intellij.codeInsight.hints;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface InlayParameterHintsProvider {
  @NotNull List<InlayInfo> getParameterHints(@NotNull PsiElement element);

  @Nullable HintInfo getHintInfo(@NotNull PsiElement element);

  /** Patterns of methods whose hints are not shown. */
  @NotNull Set<String> getDefaultBlackList();

  @Nullable default Language getBlackListDependencyLanguage() { return null; }

  @NotNull default List<Option> getSupportedOptions() { return Collections.emptyList(); }
}
