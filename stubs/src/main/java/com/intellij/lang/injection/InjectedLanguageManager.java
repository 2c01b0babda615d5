// Host stand-in (stubs/): injected languages. The stand-in injects no language into any host, so no file
// is an injected fragment and every element stands in its own file's text.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  @NotNull public static InjectedLanguageManager getInstance(@NotNull Project project) { return INSTANCE; }

  public boolean isInjectedFragment(@NotNull PsiFile file) { return false; }

  /** The host an injected element lies in; null for an element that is not injected. */
  @Nullable public PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) { return null; }

  /** The text of the element as it stands in the host; for an element that is not injected, its text. */
  @NotNull public String getUnescapedText(@NotNull PsiElement element) { return element.getText(); }

  /** The range in the host's file of a range of an injected element; for an element that is not injected, the range itself. */
  @NotNull public TextRange injectedToHost(@NotNull PsiElement element, @NotNull TextRange range) { return range; }
}
