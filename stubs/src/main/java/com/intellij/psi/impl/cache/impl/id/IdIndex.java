// Host stand-in (stubs/): the host's word index: per file, its words with where they occur, by the
// idIndexer plugin.xml registers for the file's type.
package com.intellij.psi.impl.cache.impl.id;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;

public class IdIndex extends FileBasedIndexExtension<IdIndexEntry, Integer> {
  public static final ID<IdIndexEntry, Integer> NAME = ID.create("IdIndex");

  @Nullable
  private static IdIndexer indexer(@NotNull VirtualFile file) {
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.idIndexer")) {
      if (file.getFileType().getName().equals(bean.getAttribute("filetype"))) return (IdIndexer)bean.getInstance();
    }
    return null;
  }

  @NotNull @Override public ID<IdIndexEntry, Integer> getName() { return NAME; }

  @NotNull
  @Override
  public DataIndexer<IdIndexEntry, Integer, FileContent> getIndexer() {
    return content -> {
      IdIndexer indexer = indexer(content.getFile());
      return indexer != null ? indexer.map(content) : Collections.emptyMap();
    };
  }

  /**
   * Both anonymous classes have empty bodies here, whereas the platform's IdIndex gives a key
   * descriptor and a value externalizer that write and read its entries for the on-disk index.
   */
  @NotNull @Override public KeyDescriptor<IdIndexEntry> getKeyDescriptor() { return new KeyDescriptor<>() {}; }
  @NotNull @Override public DataExternalizer<Integer> getValueExternalizer() { return new DataExternalizer<>() {}; }
  @Override public int getVersion() { return 0; }
  @NotNull @Override public FileBasedIndex.InputFilter getInputFilter() { return file -> indexer(file) != null; }
  @Override public boolean dependsOnFileContent() { return true; }
}
