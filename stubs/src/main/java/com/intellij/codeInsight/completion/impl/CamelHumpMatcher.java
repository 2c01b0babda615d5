// Host stand-in (stubs/): camel-hump prefix matching: the prefix starts the name, and each further
// prefix character either goes on where the last match stopped or starts a later word of the name
// (an upper-case letter, or a letter after '_', '.', '/', '$' or a digit). Case is ignored unless
// the matcher is case-sensitive.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;
import org.jetbrains.annotations.NotNull;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean myCaseSensitive;

  public CamelHumpMatcher(@NotNull String prefix) { this(prefix, true); }

  public CamelHumpMatcher(@NotNull String prefix, boolean caseSensitive) {
    super(prefix);
    myCaseSensitive = caseSensitive;
  }

  @Override public boolean prefixMatches(@NotNull String name) {
    if (myPrefix.isEmpty()) return true;
    return !name.isEmpty() && same(myPrefix.charAt(0), name.charAt(0)) && matches(name, 1, 1);
  }

  private boolean matches(String name, int p, int n) {
    if (p == myPrefix.length()) return true;
    char c = myPrefix.charAt(p);
    if (n < name.length() && same(c, name.charAt(n)) && matches(name, p + 1, n + 1)) return true;
    for (int i = n + 1; i < name.length(); i++) {
      if (isWordStart(name, i) && same(c, name.charAt(i)) && matches(name, p + 1, i + 1)) return true;
    }
    return false;
  }

  private static boolean isWordStart(String name, int i) {
    char c = name.charAt(i);
    char prev = name.charAt(i - 1);
    return Character.isUpperCase(c) && !Character.isUpperCase(prev) || !Character.isLetterOrDigit(prev) || Character.isDigit(prev) != Character.isDigit(c);
  }

  private boolean same(char a, char b) { return myCaseSensitive ? a == b : Character.toLowerCase(a) == Character.toLowerCase(b); }

  @NotNull @Override public PrefixMatcher cloneWithPrefix(@NotNull String prefix) { return new CamelHumpMatcher(prefix, myCaseSensitive); }

  @Override public String toString() { return myPrefix; }
}
