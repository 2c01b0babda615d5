// Host stand-in (stubs/): the shortcuts of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ShortcutSet {
  Shortcut @NotNull [] getShortcuts();
}
