// Host stand-in (stubs/): a run configuration cannot run as it is; it may carry a fix.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
  public RuntimeConfigurationError(String message) { super(message); }

  public RuntimeConfigurationError(String message, @NotNull Runnable quickFix) {
    super(message);
    setQuickFix(quickFix);
  }
}
