// Host stand-in (stubs/): told when files are opened in or closed from editors.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface FileEditorManagerListener extends EventListener {
  default void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {}
}
