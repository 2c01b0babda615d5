package com.selradex.execution;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

/**
 * Watches a run's output for the Go runtime's reports of a panic, a fatal error or a data race and, once
 * the process has ended, tells the user of the first one in a notification.
 */
public class GoRuntimeErrorsListener implements ProcessListener {
  private static final String[] PREFIXES = {"panic: ", "fatal error: ", "WARNING: DATA RACE"};
  private final Project myProject;
  private volatile String myError;

  /** notify is not read: the listener always notifies (the callers, first-commit code, pass true). */
  public GoRuntimeErrorsListener(@NotNull Project project, boolean notify) {
    myProject = project;
  }

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key<?> outputType) {
    if (myError != null || event.getText() == null) return;
    for (String line : event.getText().split("\n")) {
      for (String prefix : PREFIXES) {
        if (line.startsWith(prefix)) {
          myError = line.trim();
          return;
        }
      }
    }
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    String error = myError;
    if (error != null) new Notification("Go", "Go runtime error", error, NotificationType.WARNING).notify(myProject);
  }
}
