// Host stand-in (stubs/): one row of a panel grid: a component with an optional label.
package com.intellij.openapi.ui.panel;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class ComponentPanelBuilder {
  final JComponent myComponent;
  String myLabelText;

  public ComponentPanelBuilder(@NotNull JComponent component) { myComponent = component; }

  @NotNull public ComponentPanelBuilder withLabel(@NotNull String labelText) {
    myLabelText = labelText;
    return this;
  }
}
