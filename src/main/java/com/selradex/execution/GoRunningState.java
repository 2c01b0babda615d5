/*
 * Launches Go programs and the Delve debugger from a run configuration and connects their output
 * to an IDE console. A GoExecutor is built from the configuration's working directory and
 * environment, and run configuration extensions can patch its command line. startProcess wraps the
 * command line in a killable handler, choosing its type by whether the line is a PtyCommandLine,
 * then attaches the exit-code message, extensions, a runtime-errors listener and every listener
 * registered earlier. execute pairs that handler with a console that carries a Go-specific message
 * filter. Subclasses supply the debug address and parameters; listeners must be registered before
 * startProcess, which copies them onto the new handler.
 */
package com.selradex.execution;

import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.selradex.util.GoExecutor;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopes;
import com.intellij.terminal.TerminalExecutionConsole;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoRunningState<T extends GoRunConfigurationBase<?>> implements RunProfileState, UserDataHolder {
  private static final Logger LOG = Logger.getInstance(GoRunningState.class);
  @Nullable protected final Module myModule;
  @NotNull protected final ExecutionEnvironment myEnvironment;
  /**
   * Listeners are only copied onto a handler inside startProcess, so one added afterwards never
   * reaches a handler that is already running.
   */
  @NotNull private final List<ProcessListener> myProcessListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  private final UserDataHolderBase myUserData = new UserDataHolderBase();
  @NotNull protected final T myConfiguration;

  public enum CommandLineType {BUILD, RUN}

  @NotNull
  public T getConfiguration() {
    return myConfiguration;
  }

  public GoRunningState(@NotNull ExecutionEnvironment env, @Nullable Module module, @NotNull T configuration) {
    myEnvironment = env;
    myModule = module;
    myConfiguration = configuration;
  }

  /**
   * Debug mode covers the standard debug executor and the "DlvRecordAndDebug" executor; the latter
   * also selects the rr backend in createDelveExecutor.
   */
  public boolean isDebug() {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(myEnvironment.getExecutor().getId())
           || "DlvRecordAndDebug".equals(myEnvironment.getExecutor().getId());
  }

  @Override
  @NotNull
  public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    // Starts the process first, then hands the handler to the three-argument overload that builds
    // the console.
    return execute(executor, runner, startProcess());
  }

  @NotNull
  public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner, @NotNull ProcessHandler processHandler) throws ExecutionException {
    ConsoleView console = createConsole(executor, processHandler);
    // A subclass override of createConsole may return null, in which case the result carries only
    // the process handler.
    if (console != null) {
      console.addMessageFilter(new GoConsoleFilter(myConfiguration.getProject(), myModule, myConfiguration.getWorkingDirectoryUrl()));
      console.attachToProcess(processHandler);
    }
    return new DefaultExecutionResult(console, processHandler);
  }

  public boolean isRemoteDebug() {
    // Default for local runs; subclasses that debug remotely override this.
    return false;
  }

  @Nullable
  public InetSocketAddress getDebugAddress() {
    // createDelveExecutor throws when this stays null, so any state that launches Delve must
    // override it.
    return null;
  }

  public void addProcessListener(@NotNull ProcessListener listener) {
    myProcessListeners.add(listener);
  }

  protected ConsoleView createConsole(@NotNull Executor executor, @NotNull ProcessHandler processHandler) throws ExecutionException {
    Project project = myEnvironment.getProject();
    // Handlers that TerminalExecutionConsole accepts get a terminal-style console; all others get
    // a ConsoleViewImpl whose hyperlinks resolve within the run profile's execution scope.
    if (TerminalExecutionConsole.isAcceptable(processHandler)) {
      return new TerminalExecutionConsole(project, processHandler).withEnterKeyDefaultCodeEnabled(true);
    }
    GlobalSearchScope searchScope = GlobalSearchScopes.executionScope(project, myEnvironment.getRunProfile());
    return new ConsoleViewImpl(project, searchScope, false, true);
  }
  
  @NotNull
  public ProcessHandler startProcess() throws ExecutionException {
    // The run parameter string is appended after the executor has been patched for a RUN command
    // line.
    GoExecutor executor = createRunExecutor().withParameterString(getRunParameters());
    GeneralCommandLine commandLine = executor.createCommandLine();
    ProcessHandler handler;
    // A PTY command line gets a plain killable handler whose reader keeps output unsplit; any
    // other command line gets a colored handler.
    if (commandLine instanceof PtyCommandLine) {
      handler = new KillableProcessHandler(commandLine) {
        @Override
        public void startNotify() {
          // Printing the Go environment before super.startNotify places it ahead of the process
          // output in the console.
          if (executor.isShowGoEnvVariables()) {
            GoRunUtil.printGoEnvVariables(commandLine, this);
          }
          super.startNotify();
        }

        // Same sleeping policy as a mostly silent process, but output is not split into lines
        @Override
        @NotNull
        protected BaseOutputReader.Options readerOptions() {
          // Borrows the sleeping policy of a mostly silent process, but returns an Options whose
          // splitToLines is false, so output chunks reach listeners as read.
          final BaseOutputReader.Options options = BaseOutputReader.Options.forMostlySilentProcess();
          return new BaseOutputReader.Options() {
            @Override
            public BaseDataReader.SleepingPolicy policy() {
              return options.policy();
            }

            @Override
            public boolean splitToLines() {return false;}
          };
        }
      };
    }
    else {
      // A colored handler is used for non-PTY output so that ANSI color sequences can be shown as
      // colors.
      handler = new KillableColoredProcessHandler(commandLine) {
        @Override
        public void startNotify() {
          if (executor.isShowGoEnvVariables()) {
            GoRunUtil.printGoEnvVariables(commandLine, this);
          }
          super.startNotify();
        }

        @NotNull
        @Override
        protected BaseOutputReader.Options readerOptions() {
          return BaseOutputReader.Options.forMostlySilentProcess();
        }
      };
    }
    ((KillableProcessHandler)handler).setShouldKillProcessSoftlyWithWinP(true);
    // ProcessTerminatedListener replaces $EXIT_CODE$ when the process ends, e.g. "Debugger
    // finished with exit code 0" in debug mode.
    ProcessTerminatedListener.attach(handler, myConfiguration.getProject(), "\n" + getProcessName() + " finished with exit code $EXIT_CODE$\n");
    GoRunConfigurationExtensionsManager.getInstance().attachExtensionsToProcess(myConfiguration, handler, myEnvironment.getRunnerSettings());
    ((KillableProcessHandler)handler).addProcessListener(getRuntimeErrorsListener());
    // Registered listeners are added last, after the extension and runtime-errors listeners.
    myProcessListeners.forEach(it -> handler.addProcessListener(it));
    return handler; 
  }

  @NotNull
  protected String getRunParameters() {
    return myConfiguration.getParams();
  }

  @NotNull
  protected String getProcessName() {
    return isDebug() ? "Debugger" : "Process";
  }

  /**
   * Subclasses can override this to change the launched executable while keeping the common
   * environment setup and extension patching.
   */
  protected GoExecutor createRunExecutor() throws ExecutionException {
    return patchCommandLine(createCommonExecutor(), CommandLineType.RUN);
  }

  @NotNull
  protected GoExecutor patchCommandLine(@NotNull GoExecutor executor, @NotNull CommandLineType commandLineType) {
    // The patcher runs later, when the executor builds its command line, and passes the runner id,
    // this state and the line type so extensions can tell builds from runs.
    GoExecutor patchedExecutor = executor.withCommandLinePatcher((commandLine) -> {
      GoRunConfigurationExtensionsManager.getInstance().patchCommandLine(myConfiguration, myEnvironment.getRunnerSettings(), commandLine,
                                                                         myEnvironment.getRunner().getRunnerId(), this, commandLineType);
    });
    return patchedExecutor;
  }

  @NotNull
  protected GoExecutor createCommonExecutor() {
    // Every executor starts from the configuration's project, module, working directory, custom
    // environment and the pass-parent-environment flag.
    return GoExecutor.in(myConfiguration.getProject(), myModule)
      .withWorkDirectory(myConfiguration.getWorkingDirectory())
      .withUserDefinedEnvironment(myConfiguration.getCustomEnvironment())
      .withPassParentEnvironment(myConfiguration.isPassParentEnvironment());
  }

  @NotNull
  protected GoExecutor createDelveExecutor() throws ExecutionException {
    InetSocketAddress serverSocket = getDebugAddress();
    if (serverSocket == null) throw new ExecutionException("Cannot run Delve. Target socket is unknown. RunState: " + getClass().getSimpleName());
    // If the dlv binary exists but is not executable, it is made executable for all users rather
    // than only the owner.
    File dlv = GoRunUtil.dlv();
    if (dlv.exists() && !dlv.canExecute()) {
      dlv.setExecutable(true, false);
    }
    LOG.info("Start Dlv debug process");
    GoExecutor executor = patchCommandLine(createCommonExecutor(), CommandLineType.RUN)
      .showGoEnvVariables(false)
      .withExePath(GoRunUtil.dlv().getAbsolutePath())
      .withParameters("--listen=" + serverSocket.getHostString() + ":" + serverSocket.getPort(), "--headless=true", "--api-version=2",
                      "--check-go-version=false");
    // The rr backend is used for record-and-debug; otherwise the native backend is used only when
    // the dlv.native.backend system property is true, else Delve picks its default.
    if ("DlvRecordAndDebug".equals(myEnvironment.getExecutor().getId())) {
      executor.withParameters("--backend=rr");
    }
    else if (SystemProperties.getBooleanProperty("dlv.native.backend", false)) {
      executor.withParameters("--backend=native");
    }
    return executor;
  }

  @NotNull
  protected ProcessListener getRuntimeErrorsListener() {
    // Subclasses can override this to supply a different listener for runtime errors.
    return new GoRuntimeErrorsListener(myConfiguration.getProject(), true);
  }

  @Override
  @Nullable
  public <V> V getUserData(@NotNull Key<V> key) {
    // User data is kept in a private holder owned by this state rather than in fields of the state
    // itself.
    return myUserData.getUserData(key);
  }

  @Override
  public <V> void putUserData(@NotNull Key<V> key, @Nullable V value) {
    myUserData.putUserData(key, value);
  }
}
