// Host stand-in (stubs/): makes popups.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  @NotNull public static JBPopupFactory getInstance() { return INSTANCE; }

  /** A popup listing the items (by toString()) for the user to choose one. */
  @NotNull public <T> PopupChooserBuilder<T> createPopupChooserBuilder(@NotNull List<? extends T> items) { return new PopupChooserBuilder<>(items); }
}
