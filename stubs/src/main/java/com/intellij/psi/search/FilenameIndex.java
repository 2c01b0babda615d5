// Host stand-in (stubs/): the indexable files by name.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilenameIndex {
  private FilenameIndex() {}

  @NotNull
  public static Collection<VirtualFile> getVirtualFilesByName(@NotNull Project project, @NotNull String name, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    // Walks every indexable file, where the platform looks the name up in an index.
    FileBasedIndex.getInstance().iterateIndexableFiles(project, file -> {
      if (file.getName().equals(name) && scope.contains(file)) result.add(file);
      return true;
    });
    return result;
  }
}
