// Host stand-in (stubs/): a language's find-usages support: which elements can be searched for and
// what kind of element each is, and the words scanner of its files. Registered in plugin.xml as lang.findUsagesProvider.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FindUsagesProvider {
  boolean canFindUsagesFor(@NotNull PsiElement element);

  /** The kind of the element, in lower case: "function", "variable", … */
  @NotNull String getType(@NotNull PsiElement element);

  @Nullable default WordsScanner getWordsScanner() { return null; }
}
