// Host stand-in (stubs/): decides which completion items match the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) { myPrefix = prefix; }

  @NotNull public String getPrefix() { return myPrefix; }

  public abstract boolean prefixMatches(@NotNull String name);

  /** An item matches when one of its lookup strings does. */
  public boolean prefixMatches(@NotNull LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (prefixMatches(s)) return true;
    }
    return false;
  }

  @NotNull public abstract PrefixMatcher cloneWithPrefix(@NotNull String prefix);
}
