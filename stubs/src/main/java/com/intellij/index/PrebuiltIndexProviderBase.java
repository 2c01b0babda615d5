// Host stand-in (stubs/): an index that ships prebuilt data for some files in the directory
// indexRoot()/getDirName(). The stand-in ships none: without that directory every file is indexed
// from source, and an existing one is not read either (its format is the IDE's), which is said once.
package com.intellij.index;

import com.intellij.util.indexing.FileContent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class PrebuiltIndexProviderBase<Value> {
  private boolean myChecked;

  @NotNull protected abstract String getDirName();

  @NotNull protected abstract File indexRoot();

  /** The prebuilt value for the content, or null to index it from source. */
  @Nullable
  public Value findPrebuilt(@NotNull FileContent content) {
    synchronized (this) {
      if (!myChecked) {
        File directory = new File(indexRoot(), getDirName());
        myChecked = true;
        if (directory.isDirectory()) System.err.println("Prebuilt index " + directory + " is not read: indexing from source");
      }
    }
    return null;
  }
}
