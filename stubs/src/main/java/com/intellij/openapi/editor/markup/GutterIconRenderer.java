// Host stand-in (stubs/): an icon in the editor's gutter.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  /** Where in the gutter the icon sits. */
  public enum Alignment {
    LEFT, RIGHT, CENTER
  }
}
