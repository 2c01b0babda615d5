// Host stand-in (stubs/): the open projects.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> myProjects = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() { return INSTANCE; }

  /** Opens the directory as a project, or gives the project already open there. */
  @NotNull public Project openProject(@NotNull Path directory) {
    String path = directory.toAbsolutePath().normalize().toString();
    for (Project project : myProjects) {
      if (path.equals(project.getBasePath())) return project;
    }
    Project project = new ProjectImpl(directory);
    myProjects.add(project);
    return project;
  }

  public Project @NotNull [] getOpenProjects() { return myProjects.toArray(new Project[0]); }
}
