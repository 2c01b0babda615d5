// Host stand-in (stubs/): settings cannot be applied as they are; may carry a fix.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public class ConfigurationException extends Exception {
  private Runnable myQuickFix;

  public ConfigurationException(String message) { super(message); }

  /** What puts the settings right, or null. */
  @Nullable public Runnable getQuickFix() { return myQuickFix; }

  public void setQuickFix(@Nullable Runnable quickFix) { myQuickFix = quickFix; }
}
