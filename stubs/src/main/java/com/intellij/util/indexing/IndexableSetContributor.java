// Host stand-in (stubs/): roots a plug-in adds to the indexed files besides the project's directory
// (registered in plugin.xml as indexedRootsProvider).
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class IndexableSetContributor {
  @NotNull public abstract Set<VirtualFile> getAdditionalProjectRootsToIndex(@NotNull Project project);
}
