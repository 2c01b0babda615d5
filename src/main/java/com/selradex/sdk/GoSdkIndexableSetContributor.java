package com.selradex.sdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.IndexableSetContributor;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adds the sources of the project's Go SDK to the indexed files.
 */
public class GoSdkIndexableSetContributor extends IndexableSetContributor {
  @NotNull
  @Override
  public Set<VirtualFile> getAdditionalProjectRootsToIndex(@NotNull Project project) {
    return new LinkedHashSet<>(GoSdkService.getInstance(project).getSdk(null).getRootsToAttach());
  }
}
