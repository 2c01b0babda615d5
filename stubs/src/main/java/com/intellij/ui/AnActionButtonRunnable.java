// Host stand-in (stubs/): what a toolbar button does.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(@NotNull AnActionButton button);
}
