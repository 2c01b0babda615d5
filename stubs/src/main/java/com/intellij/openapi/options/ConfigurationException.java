// Host stand-in (stubs/): settings entered in a settings page cannot be applied.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;

public class ConfigurationException extends Exception {
  public ConfigurationException(@NotNull String message) { super(message); }
}
