// Host stand-in (stubs/): an immutable completion item: lookup string and icon; withIcon returns a copy.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Icon myIcon;

  private LookupElementBuilder(@NotNull String lookupString, @Nullable Icon icon) {
    myLookupString = lookupString;
    myIcon = icon;
  }

  @NotNull public static LookupElementBuilder create(@NotNull String lookupString) { return new LookupElementBuilder(lookupString, null); }

  /**
   * This stub never reads the icon; the platform class renders it with the item.
   */
  @NotNull public LookupElementBuilder withIcon(@Nullable Icon icon) { return new LookupElementBuilder(myLookupString, icon); }

  @NotNull @Override public String getLookupString() { return myLookupString; }
}
