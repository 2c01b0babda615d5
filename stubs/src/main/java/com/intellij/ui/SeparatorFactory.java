// Host stand-in (stubs/): makes titled separators.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;

public class SeparatorFactory {
  @NotNull public static TitledSeparator createSeparator(String text, @Nullable Component labelFor) {
    return new TitledSeparator(text, labelFor instanceof JComponent ? (JComponent)labelFor : null);
  }
}
