// Host stand-in (stubs/): sizes in pixels scaled for the screen; the stand-in does not scale.
package com.intellij.util.ui;

import com.intellij.util.ui.components.BorderLayoutPanel;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;

public final class JBUI {
  private JBUI() {}

  @NotNull public static Dimension size(int width, int height) { return new Dimension(width, height); }

  public static final class Panels {
    private Panels() {}

    @NotNull public static BorderLayoutPanel simplePanel() { return new BorderLayoutPanel(); }
  }
}
