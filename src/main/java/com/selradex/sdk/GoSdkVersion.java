package com.selradex.sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The major versions of Go the plug-in tells apart. A newer release counts as the newest of them.
 */
public enum GoSdkVersion {
  UNKNOWN, GO_1_1, GO_1_2, GO_1_3, GO_1_4, GO_1_5, GO_1_6, GO_1_7, GO_1_8, GO_1_9, GO_1_10, GO_1_11, GO_1_12, GO_1_13, GO_1_14;

  /**
   * The major version of a version text such as "1.19.8", "go1.9" or "1.21rc2" (a release candidate or beta has the
   * version of its numbers); UNKNOWN for anything else.
   */
  @NotNull
  public static GoSdkVersion fromText(@Nullable String version) {
    if (version == null) return UNKNOWN;
    String[] parts = version.replaceFirst("^go", "").split("[.\\s]|(?<=\\d)(?=rc|beta)");
    if (parts.length < 2 || !"1".equals(parts[0]) || !parts[1].matches("\\d+")) return UNKNOWN;
    int minor = Integer.parseInt(parts[1]);
    GoSdkVersion[] versions = values();
    return minor < 1 ? UNKNOWN : versions[Math.min(minor, versions.length - 1)];
  }

  public boolean isAtLeast(@NotNull GoSdkVersion version) {
    return compareTo(version) >= 0;
  }

  public boolean isLessThan(@NotNull GoSdkVersion version) {
    return compareTo(version) < 0;
  }

  /**
   * "1.13" for GO_1_13, as messages name a version.
   */
  @Override
  public String toString() {
    return this == UNKNOWN ? "unknown" : name().substring(3).replace('_', '.');
  }
}
