// Host stand-in (stubs/): work run under a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  protected final Project myProject;
  protected final String myTitle;

  protected Task(@Nullable Project project, @NotNull String title) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  /** Runs after run(), whether it ended normally, by an exception or by cancellation. */
  public void onFinished() {}

  /** A task the IDE runs in the background; the stand-in runs it at once on the calling thread. */
  public abstract static class Backgroundable extends Task {
    protected Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) { super(project, title); }
  }

  @NotNull public String getTitle() { return myTitle; }
}
