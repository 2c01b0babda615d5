// Host stand-in (stubs/): the event an action runs with: the project, the data context and the
// presentation the action's update() sets.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class AnActionEvent {
  private final Project myProject;
  private final DataContext myDataContext;
  private final Presentation myPresentation = new Presentation();

  public AnActionEvent(Project project) { this(project, dataId -> null); }
  public AnActionEvent(Project project, @NotNull DataContext dataContext) {
    myProject = project;
    myDataContext = dataContext;
  }

  public Project getProject() { return myProject; }
  @NotNull public DataContext getDataContext() { return myDataContext; }
  @NotNull public Presentation getPresentation() { return myPresentation; }
}
