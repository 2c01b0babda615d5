// Host stand-in (stubs/): takes the elements at an occurrence of a word, from its leaf up to its file.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface TextOccurenceProcessor {
  /** The occurrence starts offsetInElement characters into the element; false stops the search. */
  boolean execute(@NotNull PsiElement element, int offsetInElement);
}
