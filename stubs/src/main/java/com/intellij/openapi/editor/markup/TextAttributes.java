// Host stand-in (stubs/): how text is painted; headless nothing is painted, so it holds nothing.
package com.intellij.openapi.editor.markup;

public class TextAttributes {
}
