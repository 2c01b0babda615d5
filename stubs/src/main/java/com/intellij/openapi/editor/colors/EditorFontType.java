// Host stand-in (stubs/): the styles of the editor font.
package com.intellij.openapi.editor.colors;

public enum EditorFontType { PLAIN }
