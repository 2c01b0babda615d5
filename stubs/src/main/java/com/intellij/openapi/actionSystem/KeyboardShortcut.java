// Host stand-in (stubs/): a shortcut of one or two keystrokes.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;

/**
 * Lacks the IDE's equals, so two shortcuts compare by identity.
 */
public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(@NotNull KeyStroke firstKeyStroke, @Nullable KeyStroke secondKeyStroke) {
    myFirstKeyStroke = firstKeyStroke;
    mySecondKeyStroke = secondKeyStroke;
  }

  @NotNull public KeyStroke getFirstKeyStroke() { return myFirstKeyStroke; }
  @Nullable public KeyStroke getSecondKeyStroke() { return mySecondKeyStroke; }
}
