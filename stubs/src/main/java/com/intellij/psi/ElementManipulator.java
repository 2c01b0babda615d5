// Host stand-in (stubs/): changes the value text of an element, such as the contents of a string literal.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public interface ElementManipulator<T extends PsiElement> {
  /** Replaces the text in the range (relative to the element) and gives the element that stands after the change. */
  T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent) throws IncorrectOperationException;

  /** The range of the element's value in its text. */
  @NotNull TextRange getRangeInElement(@NotNull T element);
}
