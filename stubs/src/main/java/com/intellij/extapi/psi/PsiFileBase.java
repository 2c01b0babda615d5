// Host stand-in (stubs/): base of a language's file PSI.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends PsiFileImpl {
  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(LanguageParserDefinitions.INSTANCE.forLanguage(language).getFileNodeType(), viewProvider);
  }
}
