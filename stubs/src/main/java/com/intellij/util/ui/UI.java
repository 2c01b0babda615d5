// Host stand-in (stubs/): builders of labelled panels.
package com.intellij.util.ui;

import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.ui.panel.PanelGridBuilder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * Static entry points to the component-panel and grid builders.
 */
public final class UI {
  private UI() {}

  public static final class PanelFactory {
    private PanelFactory() {}

    @NotNull public static ComponentPanelBuilder panel(@NotNull JComponent component) { return new ComponentPanelBuilder(component); }

    @NotNull public static PanelGridBuilder grid() { return new PanelGridBuilder(); }
  }
}
