// Host stand-in (stubs/): draws a gutter icon; only where it is placed is used.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }
}
