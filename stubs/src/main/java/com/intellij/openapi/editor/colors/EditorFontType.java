// Host stand-in (stubs/): the fonts of a colour scheme.
package com.intellij.openapi.editor.colors;

public enum EditorFontType {
  PLAIN
}
