package com.selradex;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

/**
 * The plug-in's icons. No images ship with it, so each is a blank 16x16 icon.
 */
public interface GoIcons {
  Icon ICON = blank();
  Icon PACKAGE = blank();
  Icon DIRECTORY = blank();
  Icon FUNCTION = blank();
  Icon METHOD = blank();
  Icon FIELD = blank();
  Icon VARIABLE = blank();
  Icon CONSTANT = blank();
  Icon PARAMETER = blank();
  Icon RECEIVER = blank();
  Icon LABEL = blank();
  Icon TEST_RUN = blank();

  static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }
}
