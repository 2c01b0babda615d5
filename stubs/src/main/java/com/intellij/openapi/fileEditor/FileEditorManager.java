// Host stand-in (stubs/): the files open in editors of a project. Headless an editor is the
// document of the file with a caret; opening a file again gives its editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, Editor> myEditors = new LinkedHashMap<>();

  public FileEditorManager(@NotNull Project project) { myProject = project; }

  @NotNull public static FileEditorManager getInstance(@NotNull Project project) { return project.getService(FileEditorManager.class); }

  public synchronized VirtualFile @NotNull [] getOpenFiles() { return myEditors.keySet().toArray(VirtualFile.EMPTY_ARRAY); }

  /** The editor of the file, opened now if it was not; null for a file without a document. */
  @Nullable public synchronized Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
    Editor editor = myEditors.get(descriptor.getFile());
    if (editor == null) {
      Document document = FileDocumentManager.getInstance().getDocument(descriptor.getFile());
      if (document == null) return null;
      editor = new EditorImpl(document, myProject, 0);
      myEditors.put(descriptor.getFile(), editor);
      myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, descriptor.getFile());
    }
    return editor;
  }
}
