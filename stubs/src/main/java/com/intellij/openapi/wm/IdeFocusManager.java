// Host stand-in (stubs/): moves the keyboard focus. Focus requests need no settling in the stand-in,
// so work waiting for it runs at once.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  @NotNull public static IdeFocusManager getGlobalInstance() { return INSTANCE; }

  public void doWhenFocusSettlesDown(@NotNull Runnable runnable) { runnable.run(); }

  public void requestFocus(@NotNull Component component, boolean forced) {
    if (forced) component.requestFocus();
    else component.requestFocusInWindow();
  }
}
