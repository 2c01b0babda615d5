// Host stand-in (stubs/): fills the presentation of a completion item.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public abstract class LookupElementRenderer<T extends LookupElement> {
  public abstract void renderElement(@NotNull T element, @NotNull LookupElementPresentation presentation);
}
