// Host stand-in (stubs/): texts of the editor, e.g. the names of its typing and paste commands; an
// unknown key stands for itself.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class EditorBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "typing.in.editor.command.name", "Typing",
    "paste.command.name", "Paste");

  private EditorBundle() {}

  @NotNull public static String message(@NotNull String key) { return MESSAGES.getOrDefault(key, key); }
}
