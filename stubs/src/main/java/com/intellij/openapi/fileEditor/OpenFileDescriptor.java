// Host stand-in (stubs/): a place in a file to open; navigating to it opens the file in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @NotNull public Project getProject() { return myProject; }
  @NotNull public VirtualFile getFile() { return myFile; }

  @Override public void navigate(boolean requestFocus) { FileEditorManager.getInstance(myProject).openTextEditor(this, requestFocus); }

  @Override public String toString() { return myFile.getPath(); }
}
