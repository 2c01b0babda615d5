// Host stand-in (stubs/): lays out rows of labelled components in a grid: labels on the left, the
// components stretching to the right.
package com.intellij.openapi.ui.panel;

import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class PanelGridBuilder {
  private final List<ComponentPanelBuilder> myRows = new ArrayList<>();

  @NotNull public PanelGridBuilder add(@NotNull ComponentPanelBuilder row) {
    myRows.add(row);
    return this;
  }

  @NotNull public JPanel createPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 4, 2, 4);
    c.anchor = GridBagConstraints.LINE_START;
    for (int row = 0; row < myRows.size(); row++) {
      ComponentPanelBuilder builder = myRows.get(row);
      c.gridy = row;
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      if (builder.myLabelText != null) {
        JLabel label = new JLabel(builder.myLabelText);
        label.setLabelFor(builder.myComponent);
        panel.add(label, c);
      }
      c.gridx = 1;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      panel.add(builder.myComponent, c);
    }
    return panel;
  }
}
