// Host stand-in (stubs/): the base of the program runners: shows the started run as the IDE does
// when it opens its run tab: the process starts telling its output, and the callback hears of it.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  static void showRunContent(@NotNull ExecutionEnvironment environment, @Nullable RunContentDescriptor descriptor) {
    ProcessHandler handler = descriptor != null ? descriptor.getProcessHandler() : null;
    if (handler != null && !handler.isStartNotified()) handler.startNotify();
    ProgramRunner.Callback callback = environment.getCallback();
    if (callback != null) callback.processStarted(descriptor);
  }

  static void showError(@NotNull ExecutionEnvironment environment, @NotNull Throwable error) {
    System.out.println("Error running '" + environment.getRunProfile().getName() + "': " + error.getMessage());
    ProgramRunner.Callback callback = environment.getCallback();
    if (callback != null) callback.processNotStarted(error);
  }
}
