// Host stand-in (stubs/): the look of highlighted text (no colours: nothing reads them).
package com.intellij.openapi.editor.markup;

public class TextAttributes {
}
