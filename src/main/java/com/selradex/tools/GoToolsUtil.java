/*
 * Holds the two notification groups used for tool integration messages, one plain balloon group
 * and one sticky, and a helper that runs work in the background. The helper holds a read action
 * and waits until indexing has finished, yields to write actions, and reschedules the work after
 * each cancellation until it completes or the project is disposed.
 */
package com.selradex.tools;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.progress.util.ReadTask;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoToolsUtil {
  public static final NotificationGroup NOTIFICATIONS_GROUP = NotificationGroup.balloonGroup("Go tools integration notifications");
  public static final NotificationGroup STICKY_NOTIFICATIONS_GROUP =
    new NotificationGroup("Go tools integration sticky notifications", NotificationDisplayType.STICKY_BALLOON, true);

  /**
   * Runs the task in a background read action in smart mode with write action priority;
   * when cancelled, the task is scheduled again.
   */
  public static void backgroundRepeatableSmartReadActionWithWriteActionPriority(@NotNull Project project,
                                                                                @NotNull Consumer<? super ProgressIndicator> task) {
    ProgressIndicatorUtils.scheduleWithWriteActionPriority(new ReadTask() {
      @Nullable
      @Override
      public Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        // A disposed project ends the run with nothing done; otherwise runReadActionInSmartMode
        // waits for indexing to finish and then runs the task under a read action.
        return !project.isDisposed() ? DumbService.getInstance(project).runReadActionInSmartMode(() -> performInReadAction(indicator)) : null;
      }

      @Nullable
      @Override
      public Continuation performInReadAction(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        // A write action that wants to start cancels this indicator, and the task notices through
        // its own checks on the indicator.
        task.consume(indicator);
        return null;
      }

      @Override
      public void onCanceled(@NotNull ProgressIndicator indicator) {
        // Each cancellation schedules the whole task again from the start, so the task may begin
        // several times before one run completes; the disposal check above ends the loop once the
        // project is closed.
        backgroundRepeatableSmartReadActionWithWriteActionPriority(project, task);
      }
    });
  }
}
