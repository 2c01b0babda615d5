// Host stand-in (stubs/): a panel of components one below the other.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FormBuilder {
  private final JPanel myPanel = new JPanel();

  /**
   * Plain vertical BoxLayout without gaps, unlike the platform's GridBagLayout form.
   */
  private FormBuilder() { myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS)); }

  @NotNull public static FormBuilder createFormBuilder() { return new FormBuilder(); }

  @NotNull public FormBuilder addComponent(@NotNull JComponent component) {
    myPanel.add(component);
    return this;
  }

  @NotNull public JPanel getPanel() { return myPanel; }
}
