// Host stand-in (stubs/): an on/off setting of inlay hints; headless it keeps its default.
package com.intellij.codeInsight.hints;

import org.jetbrains.annotations.NotNull;

public class Option {
  private final String myId;
  private final String myName;
  private final boolean myDefaultValue;

  public Option(@NotNull String id, @NotNull String name, boolean defaultValue) {
    myId = id;
    myName = name;
    myDefaultValue = defaultValue;
  }

  @NotNull public String getId() { return myId; }
  @NotNull public String getName() { return myName; }
  public boolean get() { return myDefaultValue; }
}
