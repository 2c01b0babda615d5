// Host stand-in (stubs/): an item of a completion list: its lookup string.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  @NotNull public abstract String getLookupString();
}
