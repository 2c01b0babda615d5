/*
 * Forwards three points of a Go run to every registered extension: a configuration made from a
 * location, a command line being built, and a process handler to follow. Each forwarding method
 * loops over the extensions in the order the plug-in manager returns them. An exception from one
 * extension ends the loop, so the extensions after it are not called.
 */
package com.selradex.execution.extension;

import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunningState;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the extensions registered as com.selradex.runConfigurationExtension take part in Go runs: set up
 * configurations made from the code, change command lines and follow the processes.
 */
public class GoRunConfigurationExtensionsManager {
  /**
   * A single instance is created eagerly; it holds no state because the extensions are looked up
   * anew on every call.
   */
  private static final GoRunConfigurationExtensionsManager INSTANCE = new GoRunConfigurationExtensionsManager();

  /** A part of the Go runs that a plug-in adds; each step does nothing unless the extension overrides it. */
  public interface Extension {
    default void extendCreatedConfiguration(@NotNull GoRunConfigurationBase<?> configuration, @NotNull Location<?> location) {}

    default void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine commandLine, @NotNull String runnerId, @NotNull GoRunningState<?> state,
                                  @NotNull GoRunningState.CommandLineType commandLineType) {}

    default void attachToProcess(@NotNull GoRunConfigurationBase<?> configuration, @NotNull ProcessHandler handler,
                                 @Nullable RunnerSettings runnerSettings) {}
  }

  @NotNull
  public static GoRunConfigurationExtensionsManager getInstance() {
    return INSTANCE;
  }

  @NotNull
  private static Iterable<Extension> extensions() {
    // The extensions are looked up by the extension point name on each call rather than cached, so
    // the set reflects the plug-ins loaded at that moment.
    return PluginManagerCore.getExtensions("com.selradex.runConfigurationExtension");
  }

  public void extendCreatedConfiguration(@NotNull GoRunConfigurationBase<?> configuration, @NotNull Location<?> location) {
    for (Extension extension : extensions()) extension.extendCreatedConfiguration(configuration, location);
  }

  public void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                               @NotNull GeneralCommandLine commandLine, @NotNull String runnerId, @NotNull GoRunningState<?> state,
                               @NotNull GoRunningState.CommandLineType commandLineType) {
    // Every extension receives the same command line object in turn, so later extensions see the
    // changes made by earlier ones.
    for (Extension extension : extensions()) {
      extension.patchCommandLine(configuration, runnerSettings, commandLine, runnerId, state, commandLineType);
    }
  }

  public void attachExtensionsToProcess(@NotNull GoRunConfigurationBase<?> configuration, @NotNull ProcessHandler handler,
                                        @Nullable RunnerSettings runnerSettings) {
    // The same handler and runner settings go to each extension in turn.
    for (Extension extension : extensions()) extension.attachToProcess(configuration, handler, runnerSettings);
  }
}
