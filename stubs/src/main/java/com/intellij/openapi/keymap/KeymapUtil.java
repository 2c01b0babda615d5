// Host stand-in (stubs/): shows shortcuts as text, e.g. "Ctrl+Alt+B".
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class KeymapUtil {
  @NotNull public static String getShortcutText(@NotNull Shortcut shortcut) {
    // Mouse and other shortcuts show their toString here, where IntelliJ gives mouse shortcuts
    // their own readable text.
    if (!(shortcut instanceof KeyboardShortcut)) return shortcut.toString();
    KeyboardShortcut keyboard = (KeyboardShortcut)shortcut;
    KeyStroke second = keyboard.getSecondKeyStroke();
    return getKeystrokeText(keyboard.getFirstKeyStroke()) + (second == null ? "" : ", " + getKeystrokeText(second));
  }

  private static String getKeystrokeText(KeyStroke keyStroke) {
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
