// Host stand-in (stubs/): an id indexer that takes the prebuilt words of a file when there are any,
// else indexes it from source.
package com.intellij.index;

import com.intellij.psi.impl.cache.impl.id.IdIndexEntry;
import com.intellij.psi.impl.cache.impl.id.IdIndexer;
import com.intellij.util.indexing.FileContent;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public abstract class PrebuiltIndexAwareIdIndexer extends PrebuiltIndexProviderBase<Map<IdIndexEntry, Integer>> implements IdIndexer {
  @NotNull
  @Override
  public Map<IdIndexEntry, Integer> map(@NotNull FileContent inputData) {
    Map<IdIndexEntry, Integer> prebuilt = findPrebuilt(inputData);
    return prebuilt != null ? prebuilt : idIndexMap(inputData);
  }

  @NotNull protected abstract Map<IdIndexEntry, Integer> idIndexMap(@NotNull FileContent content);
}
