package com.selradex.dlv;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Go version as Delve reports it: "1.18.0", "1.10", "go1.19.8", "go1.20rc1". A pre-release (beta, rc) comes
 * before the release of the same number.
 */
public final class DlvGoVersion {
  private static final Pattern VERSION = Pattern.compile("(?:go)?(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:(beta|rc)(\\d+))?");
  private static final int RELEASE = Integer.MAX_VALUE;
  private static final int RC = 1_000_000;

  /** major, minor, patch and the pre-release rank (beta n = n, rc n = RC + n, release = RELEASE). */
  private final long[] myParts;

  private DlvGoVersion(long[] parts) {
    myParts = parts;
  }

  /** Null when the text is no such version. */
  @Nullable
  public static DlvGoVersion parse(@Nullable String text) {
    Matcher m = text != null ? VERSION.matcher(text.trim()) : null;
    if (m == null || !m.matches()) return null;
    try {
      long preRelease = m.group(4) == null ? RELEASE : ("rc".equals(m.group(4)) ? RC : 0) + Long.parseLong(m.group(5));
      return new DlvGoVersion(new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2)),
        m.group(3) != null ? Long.parseLong(m.group(3)) : 0, preRelease});
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public boolean isAfterOrEqual(@NotNull DlvGoVersion other) {
    for (int i = 0; i < myParts.length; i++) {
      if (myParts[i] != other.myParts[i]) return myParts[i] > other.myParts[i];
    }
    return true;
  }
}
