// Host stand-in (stubs/): builds id indexers.
package com.intellij.psi.impl.cache.impl.id;

import com.intellij.lang.cacheBuilder.WordOccurrence;
import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.psi.search.UsageSearchContext;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public final class IdTableBuilding {
  private IdTableBuilding() {}

  /** An indexer that takes the words the scanner finds, marked by where they occur. */
  @NotNull
  public static IdIndexer createDefaultIndexer(@NotNull WordsScanner scanner) {
    return content -> {
      Map<IdIndexEntry, Integer> result = new HashMap<>();
      CharSequence text = content.getContentAsText();
      scanner.processWords(text, occurrence -> {
        String word = occurrence.getBaseText().subSequence(occurrence.getStart(), occurrence.getEnd()).toString();
        result.merge(new IdIndexEntry(word, true), (int)mask(occurrence.getKind()), (a, b) -> a | b);
        return true;
      });
      return result;
    };
  }

  private static short mask(@NotNull WordOccurrence.Kind kind) {
    switch (kind) {
      case CODE: return UsageSearchContext.IN_CODE;
      case COMMENTS: return UsageSearchContext.IN_COMMENTS;
      case LITERALS: return UsageSearchContext.IN_STRINGS;
      default: return UsageSearchContext.IN_FOREIGN_LANGUAGES;
    }
  }
}
