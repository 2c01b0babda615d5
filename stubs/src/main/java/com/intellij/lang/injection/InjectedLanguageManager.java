// Host stand-in (stubs/): maps injected fragments to their hosts. Headless no language is injected
// (there is no SQL or other language to inject), so every file is a plain file, elements are their
// own hosts' text, and offsets stay as they are.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InjectedLanguageManager {
  @NotNull public static InjectedLanguageManager getInstance(@NotNull Project project) { return project.getService(InjectedLanguageManager.class); }

  public boolean isInjectedFragment(@NotNull PsiFile file) { return false; }

  /** The host of the injected fragment the element is in, or null when it is in no fragment. */
  @Nullable public PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) { return null; }

  /** The text of the element with the host's escapes decoded. */
  @NotNull public String getUnescapedText(@NotNull PsiElement element) { return element.getText(); }

  /** The range in the host file of a range in the element's file. */
  @NotNull public TextRange injectedToHost(@NotNull PsiElement element, @NotNull TextRange range) { return range; }
}
