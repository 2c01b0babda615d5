// Host stand-in (stubs/): whether the indexes are being built. The stand-in builds them before they
// are read, so a project is never dumb.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public class DumbService {
  public static boolean isDumb(@NotNull Project project) { return false; }
}
