// Host stand-in (stubs/): a project opened from a directory.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public class ProjectImpl extends ComponentManagerImpl implements Project {
  private final Path myBaseDir;

  public ProjectImpl(@NotNull Path baseDir) {
    super("projectService");
    myBaseDir = baseDir.toAbsolutePath().normalize();
  }

  /**
   * The name is always the directory's name here; the IDE can use a name stored with the project.
   */
  @NotNull @Override public String getName() { return String.valueOf(myBaseDir.getFileName()); }
  @Override public String getBasePath() { return myBaseDir.toString(); }
  @Override public VirtualFile getBaseDir() { return LocalFileSystem.getInstance().findFileByNioFile(myBaseDir); }
  @Override public String toString() { return "Project " + getName(); }
}
