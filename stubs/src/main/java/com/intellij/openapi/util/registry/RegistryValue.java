// Host stand-in (stubs/): the value of a registry key.
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;

public class RegistryValue {
  private final String myKey;
  private final String myValue;

  RegistryValue(@NotNull String key, @NotNull String value) {
    myKey = key;
    myValue = value;
  }

  @NotNull public String getKey() { return myKey; }
  @NotNull public String asString() { return myValue; }
  public boolean asBoolean() { return Boolean.parseBoolean(myValue); }

  @Override public String toString() { return myKey + "=" + myValue; }
}
