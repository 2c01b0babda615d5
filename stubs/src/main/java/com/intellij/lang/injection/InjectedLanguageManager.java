// Host stand-in (stubs/): injected languages. The registered multi-host injectors tell the fragments they
// inject (getInjectedFragments); the stand-in makes no PSI of them, so no file is an injected fragment
// and every element stands in its own file's text.
package com.intellij.lang.injection;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.sql.psi.SqlLanguage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  static {
    // the languages the host itself brings (SQL) are registered before anything is injected
    SqlLanguage.INSTANCE.getID();
  }

  @NotNull public static InjectedLanguageManager getInstance(@NotNull Project project) { return INSTANCE; }

  public boolean isInjectedFragment(@NotNull PsiFile file) { return false; }

  /** The host an injected element lies in; null for an element that is not injected. */
  @Nullable public PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) { return null; }

  /** The text of the element as it stands in the host; for an element that is not injected, its text. */
  @NotNull public String getUnescapedText(@NotNull PsiElement element) { return element.getText(); }

  /** The range in the host's file of a range of an injected element; for an element that is not injected, the range itself. */
  @NotNull public TextRange injectedToHost(@NotNull PsiElement element, @NotNull TextRange range) { return range; }

  /** What the registered multi-host injectors inject into the element: each fragment's language and range in the file. */
  @NotNull public List<Pair<Language, TextRange>> getInjectedFragments(@NotNull PsiElement element) {
    List<Pair<Language, TextRange>> fragments = new ArrayList<>();
    MultiHostRegistrar registrar = new MultiHostRegistrar() {
      private Language myLanguage;

      @NotNull @Override public MultiHostRegistrar startInjecting(@NotNull Language language) {
        myLanguage = language;
        return this;
      }

      @NotNull @Override public MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host,
                                                            @NotNull TextRange rangeInsideHost) {
        fragments.add(Pair.create(myLanguage, rangeInsideHost.shiftRight(host.getTextRange().getStartOffset())));
        return this;
      }

      @Override public void doneInjecting() {}
    };
    for (MultiHostInjector injector : PluginManagerCore.<MultiHostInjector>getExtensions("com.intellij.multiHostInjector")) {
      if (injector.elementsToInjectIn().stream().anyMatch(type -> type.isInstance(element))) injector.getLanguagesToInject(registrar, element);
    }
    return fragments;
  }
}
