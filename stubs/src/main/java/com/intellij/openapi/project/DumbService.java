// Host stand-in (stubs/): whether indexes are being built. The stand-in's indexes are filled when
// asked for, so a project is always in smart mode.
package com.intellij.openapi.project;

import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;

public class DumbService {
  @NotNull public static DumbService getInstance(@NotNull Project project) { return project.getService(DumbService.class); }

  public <T> T runReadActionInSmartMode(@NotNull Computable<T> action) { return action.compute(); }
}
