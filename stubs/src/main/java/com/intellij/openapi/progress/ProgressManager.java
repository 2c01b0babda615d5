// Host stand-in (stubs/): runs work under a progress indicator, on the calling thread. The indicator
// is the thread's current one while the work runs, so checkCanceled() sees it.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ProgressManager {
  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<>();

  @NotNull public static ProgressManager getInstance() { return ApplicationManager.getApplication().getService(ProgressManager.class); }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) indicator.checkCanceled();
  }

  /** False when the process was cancelled. */
  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String title, boolean canBeCanceled,
                                                     @Nullable Project project) {
    return runProcessWithProgressSynchronously(process, title, canBeCanceled, project, null);
  }

  /**
   * Runs the process on the calling thread and ignores the title and cancel flag, while the IDE
   * runs it on a pooled thread under a modal progress dialog.
   */
  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String title, boolean canBeCanceled,
                                                     @Nullable Project project, @Nullable JComponent parentComponent) {
    try {
      run(new ProgressIndicatorBase(), () -> {
        process.run();
        return null;
      });
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull ThrowableComputable<T, E> process, @NotNull String title,
                                                                       boolean canBeCanceled, @Nullable Project project) throws E {
    return run(new ProgressIndicatorBase(), process);
  }

  /**
   * Returns only after the task has finished, while the IDE starts the task in the background.
   */
  public void runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task, @NotNull ProgressIndicator indicator) {
    try {
      run(indicator, () -> {
        task.run(indicator);
        return null;
      });
    }
    catch (ProcessCanceledException ignored) {
      // the task was cancelled; it still finishes below
    }
    finally {
      task.onFinished();
    }
  }

  private static <T, E extends Throwable> T run(ProgressIndicator indicator, ThrowableComputable<T, E> process) throws E {
    ProgressIndicator outer = ourIndicator.get();
    ourIndicator.set(indicator);
    try {
      return process.compute();
    }
    finally {
      ourIndicator.set(outer);
    }
  }
}
