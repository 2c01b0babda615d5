// Host stand-in (stubs/): a title followed by a horizontal line.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.BorderLayout;

public class TitledSeparator extends JPanel {
  public TitledSeparator(String text, @Nullable JComponent labelFor) {
    super(new BorderLayout(4, 0));
    JLabel label = new JLabel(text);
    label.setLabelFor(labelFor);
    add(label, BorderLayout.WEST);
    add(new JSeparator(), BorderLayout.CENTER);
  }
}
