// Host stand-in (stubs/): maps a file to its words, each with the UsageSearchContext mask of where
// it occurs (registered in plugin.xml as idIndexer for a file type).
package com.intellij.psi.impl.cache.impl.id;

import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileContent;

public interface IdIndexer extends DataIndexer<IdIndexEntry, Integer, FileContent> {
}
