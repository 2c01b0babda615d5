// Host stand-in (stubs/): where a completion provider puts its items: those its prefix matcher
// accepts are collected in the list the result set shares with the sets made from it.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final List<LookupElement> myItems;

  public CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull List<LookupElement> items) {
    myPrefixMatcher = prefixMatcher;
    myItems = items;
  }

  @NotNull public PrefixMatcher getPrefixMatcher() { return myPrefixMatcher; }

  @NotNull public CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) { return new CompletionResultSet(matcher, myItems); }

  @NotNull public CompletionResultSet withPrefixMatcher(@NotNull String prefix) { return withPrefixMatcher(myPrefixMatcher.cloneWithPrefix(prefix)); }

  public void addElement(@NotNull LookupElement element) {
    if (element.isValid() && myPrefixMatcher.prefixMatches(element)) myItems.add(element);
  }

  public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }
}
