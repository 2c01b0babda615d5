package com.selradex.util;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/**
 * The system a module is built for: GOARCH as the environment sets it, else the machine's.
 */
public final class GoTargetSystem {
  @NotNull private final String myArch;

  private GoTargetSystem(@NotNull String arch) {
    myArch = arch;
  }

  @NotNull
  public static GoTargetSystem forModule(@Nullable Module module) {
    String arch = System.getenv("GOARCH");
    if (arch == null || arch.isEmpty()) {
      String machine = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
      arch = switch (machine) {
        case "x86_64", "amd64" -> "amd64";
        case "aarch64", "arm64" -> "arm64";
        case "x86", "i386", "i486", "i586", "i686" -> "386";
        default -> machine;
      };
    }
    return new GoTargetSystem(arch);
  }

  /**
   * GOARCH: amd64, arm64, 386, …
   */
  @NotNull
  public String getArch() {
    return myArch;
  }
}
