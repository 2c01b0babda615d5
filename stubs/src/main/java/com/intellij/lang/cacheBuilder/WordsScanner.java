// Host stand-in (stubs/): splits file text into the words the word index keeps (only named here).
package com.intellij.lang.cacheBuilder;

public interface WordsScanner {
}
