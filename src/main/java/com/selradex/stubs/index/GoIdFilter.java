package com.selradex.stubs.index;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.IdFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Narrows index lookups to kinds of Go files.
 */
public class GoIdFilter extends IdFilter {
  private static final GoIdFilter PRODUCTION = new GoIdFilter();

  private GoIdFilter() {
  }

  /**
   * The files that go into a build: test files (*_test.go) left out.
   */
  @NotNull
  public static IdFilter getProductionFilter(@NotNull Project project) {
    return PRODUCTION;
  }

  @Override
  public boolean containsFile(@NotNull VirtualFile file) {
    return !file.getName().endsWith("_test.go");
  }
}
