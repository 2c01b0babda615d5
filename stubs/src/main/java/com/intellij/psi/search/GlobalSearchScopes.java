// Host stand-in (stubs/): search scopes the platform derives from other things.
package com.intellij.psi.search;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GlobalSearchScopes {
  private GlobalSearchScopes() {}

  /** The files a run's console links may lead to: all files of the project and its libraries. */
  @NotNull
  public static GlobalSearchScope executionScope(@NotNull Project project, @Nullable RunProfile profile) {
    return GlobalSearchScope.allScope(project);
  }
}
