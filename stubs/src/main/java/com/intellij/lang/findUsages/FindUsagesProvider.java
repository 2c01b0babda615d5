// Host stand-in (stubs/): a language's find-usages support (registered in plugin.xml as
// lang.findUsagesProvider); here only the words scanner the word index reads.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import org.jetbrains.annotations.Nullable;

public interface FindUsagesProvider {
  @Nullable default WordsScanner getWordsScanner() { return null; }
}
