// Host stand-in (stubs/): names an offset kept in an OffsetMap; a movable-to-right offset moves past
// text inserted exactly at it.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public final class OffsetKey {
  private final String myName;
  private final boolean myMovableToRight;

  private OffsetKey(@NotNull String name, boolean movableToRight) {
    myName = name;
    myMovableToRight = movableToRight;
  }

  @NotNull public static OffsetKey create(@NotNull String name) { return create(name, true); }
  @NotNull public static OffsetKey create(@NotNull String name, boolean movableToRight) { return new OffsetKey(name, movableToRight); }

  public boolean isMovableToRight() { return myMovableToRight; }

  @Override public String toString() { return myName; }
}
