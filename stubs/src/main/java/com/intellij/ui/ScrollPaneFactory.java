// Host stand-in (stubs/): makes scroll panes.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JScrollPane;
import java.awt.Component;

public class ScrollPaneFactory {
  @NotNull public static JScrollPane createScrollPane(Component view) { return new JScrollPane(view); }
}
