// Host stand-in (stubs/): the event an action runs with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final Project myProject;

  public AnActionEvent(Project project) { myProject = project; }

  public Project getProject() { return myProject; }
}
