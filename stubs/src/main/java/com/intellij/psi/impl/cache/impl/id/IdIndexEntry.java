// Host stand-in (stubs/): a word as a key of the id index.
package com.intellij.psi.impl.cache.impl.id;

import org.jetbrains.annotations.NotNull;

public final class IdIndexEntry {
  private final String myWord;

  public IdIndexEntry(@NotNull String word, boolean caseSensitive) {
    myWord = caseSensitive ? word : word.toLowerCase();
  }

  @Override public boolean equals(Object o) { return o instanceof IdIndexEntry && ((IdIndexEntry)o).myWord.equals(myWord); }
  @Override public int hashCode() { return myWord.hashCode(); }
  @Override public String toString() { return myWord; }
}
