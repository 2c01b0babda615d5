// Host stand-in (stubs/): tells whether indexes are being built. The stand-in builds an index when it
// is first asked for, so the project is never in dumb mode.
package com.intellij.openapi.project;

import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;

public class DumbService {
  @NotNull public static DumbService getInstance(@NotNull Project project) { return project.getService(DumbService.class); }

  public static boolean isDumb(@NotNull Project project) { return getInstance(project).isDumb(); }

  public boolean isDumb() { return false; }

  public <T> T runReadActionInSmartMode(@NotNull Computable<T> computation) { return computation.compute(); }
}
