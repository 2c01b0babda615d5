// Host stand-in (stubs/): the host's icons. No images ship with the stand-in, so each is a blank 16x16 icon.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  private AllIcons() {}

  private static Icon blank() { return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)); }

  public static final class Debugger {
    public static final Icon Db_set_breakpoint = blank();
    public static final Icon Db_invalid_breakpoint = blank();
  }

  public static final class Gutter {
    public static final Icon ImplementedMethod = blank();
    public static final Icon ImplementingMethod = blank();
    public static final Icon OverridenMethod = blank();
    public static final Icon OverridingMethod = blank();
  }

  public static final class RunConfigurations {
    public static final class TestState {
      public static final Icon Run = blank();
    }
  }
}
