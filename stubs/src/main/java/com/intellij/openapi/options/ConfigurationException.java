// Host stand-in (stubs/): settings cannot be applied as they are.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public class ConfigurationException extends Exception {
  public ConfigurationException(String message) { super(message); }

  /** Headless no fix is offered, so the stand-in keeps none. */
  public void setQuickFix(@Nullable Runnable quickFix) {}
}
