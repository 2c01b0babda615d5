// Host stand-in (stubs/): gives the color scheme in force; headless every key has plain attributes
// and the font is a 12 point monospaced one.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public class EditorColorsManager {
  private static final EditorColorsScheme SCHEME = new EditorColorsScheme() {
    private final Font myFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    @Override public TextAttributes getAttributes(@NotNull TextAttributesKey key) { return new TextAttributes(); }
    @NotNull @Override public Font getFont(@NotNull EditorFontType fontType) { return myFont; }
  };

  @NotNull public static EditorColorsManager getInstance() { return ApplicationManager.getApplication().getService(EditorColorsManager.class); }

  @NotNull public EditorColorsScheme getGlobalScheme() { return SCHEME; }
}
