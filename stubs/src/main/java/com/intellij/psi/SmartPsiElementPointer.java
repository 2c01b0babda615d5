// Host stand-in (stubs/): a pointer to an element that survives edits elsewhere in its file.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  /** The element, or null once it is no longer in its file. */
  @Nullable E getElement();
}
