// Host stand-in (stubs/): a language's find-usages support: the words scanner of its files.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import org.jetbrains.annotations.Nullable;

public interface FindUsagesProvider {
  @Nullable default WordsScanner getWordsScanner() { return null; }
}
