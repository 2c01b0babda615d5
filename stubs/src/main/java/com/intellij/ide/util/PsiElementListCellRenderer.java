// Host stand-in (stubs/): how a PSI element is shown in a list of targets: its text and the text of
// its container.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;

public abstract class PsiElementListCellRenderer<T extends PsiElement> {
  public abstract String getElementText(T element);

  @Nullable protected abstract String getContainerText(T element, String name);

  /** The line shown for the element: its text, then its container's in parentheses. */
  @NotNull public String getLine(@NotNull T element) {
    String name = getElementText(element);
    String container = getContainerText(element, name);
    return container == null || container.isEmpty() ? String.valueOf(name) : name + " (" + container + ")";
  }

  /** Orders elements by the lines shown for them. */
  @NotNull public Comparator<T> getComparator() { return Comparator.comparing(this::getLine); }
}
