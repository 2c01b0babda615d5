/*
 * Starts a Go program, or a headless Delve server, for a Go run configuration and shows its output
 * in a console. execute calls startProcess, which builds the command line through GoExecutor from
 * the configuration's working directory, environment and macro-expanded parameters, with a patcher
 * that hands the command line to the run-configuration extensions. startProcess then picks a
 * terminal-style or colored handler and attaches the exit-code message, the extensions, a
 * runtime-errors listener and the listeners registered earlier through addProcessListener. execute
 * then creates a terminal console or a regular console, adds Go and platform message filters and
 * attaches it to the handler.
 */
package com.selradex.execution;

import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoExecutor;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.impl.ConsoleViewUtil;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.util.ProgramParametersConfigurator;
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
   * startProcess copies these listeners onto the new handler, so only listeners added before that
   * call reach it.
   */
  @NotNull private final List<ProcessListener> myProcessListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  private final UserDataHolderBase myUserData = new UserDataHolderBase();
  
  @NotNull protected final T myConfiguration;

  @NotNull
  public T getConfiguration() {
    return myConfiguration;
  }

  public GoRunningState(@NotNull ExecutionEnvironment env,
                        @Nullable Module module,
                        @NotNull T configuration) {
    myEnvironment = env;
    myModule = module;
    myConfiguration = configuration;
  }

  /**
   * Debug means the platform debug executor or the "DlvRecordAndDebug" executor; this also picks
   * the process name in the exit message.
   */
  public boolean isDebug() {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(myEnvironment.getExecutor().getId()) || 
           "DlvRecordAndDebug".equals(myEnvironment.getExecutor().getId());
  }

  @NotNull 
  @Override
  public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    // The process is started before any console exists; an ExecutionException from startProcess
    // propagates and no console is created.
    return execute(executor, runner, startProcess());
  }

  @NotNull
  public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner, @NotNull ProcessHandler processHandler) throws ExecutionException {
    ConsoleView console = createConsole(executor, processHandler);
    // createConsole may be overridden to return null, in which case the result carries only the
    // process handler.
    if (console != null) {
      Project project = myConfiguration.getProject();
      // The Go filter is added first, then the filters the platform computes for this run
      // profile's execution scope.
      console.addMessageFilter(new GoConsoleFilter(project, myModule, myConfiguration.getWorkingDirectoryUrl()));
      GlobalSearchScope scope = GlobalSearchScopes.executionScope(project, myEnvironment.getRunProfile());
      for (Filter filter : ConsoleViewUtil.computeConsoleFilters(project, console, scope)) {
        console.addMessageFilter(filter);
      }

      console.attachToProcess(processHandler);
    }
    return new DefaultExecutionResult(console, processHandler);
  }
  
  /**
   * Defaults for a local run: no remote debugging and no Delve address, so createDelveExecutor
   * throws unless a subclass supplies getDebugAddress.
   */
  public boolean isRemoteDebug() {
    return false;
  }

  @Nullable
  public InetSocketAddress getDebugAddress() {
    return null;
  }

  public void addProcessListener(@NotNull ProcessListener listener) {
    myProcessListeners.add(listener);
  }

  protected ConsoleView createConsole(@NotNull Executor executor,
                                      @NotNull ProcessHandler processHandler) throws ExecutionException {
    Project project = myEnvironment.getProject();
    // Handlers the terminal console accepts get a terminal console with the Enter key code
    // enabled; all others get a plain console view in the execution scope.
    if (TerminalExecutionConsole.isAcceptable(processHandler)) {
      return new TerminalExecutionConsole(project, processHandler).withEnterKeyDefaultCodeEnabled(true);
    }
    GlobalSearchScope searchScope = GlobalSearchScopes.executionScope(project, myEnvironment.getRunProfile());
    return new ConsoleViewImpl(project, searchScope, false, false);
  }  

  @NotNull
  public ProcessHandler startProcess() throws ExecutionException {
    // Parameters are macro-expanded from the configuration before the executor builds the command
    // line.
    GoExecutor executor = createRunExecutor().withParameterString(getRunParameters());
    GeneralCommandLine commandLine = executor.createCommandLine();
    ProcessHandler handler;
    // A pty command line that is not in console mode is handled as a terminal, with raw output;
    // anything else gets a colored handler that reads output line by line.
    if (commandLine instanceof PtyCommandLine && !((PtyCommandLine)commandLine).isConsoleMode()) {
      handler = new KillableProcessHandler(commandLine) {
        @Override
        public void startNotify() {
          // When enabled, Go environment variables are printed from startNotify before it
          // delegates to the superclass.
          if (executor.isShowGoEnvVariables()) GoRunUtil.printGoEnvVariables(commandLine, this);
          super.startNotify();
        }

        // terminal output is passed on as is, without splitting into lines
        @NotNull
        @Override
        protected BaseOutputReader.Options readerOptions() {
          // Keeps the sleeping policy of the mostly-silent preset but turns off line splitting.
          BaseOutputReader.Options options = BaseOutputReader.Options.forMostlySilentProcess();
          return new BaseOutputReader.Options() {
            @Override
            public BaseDataReader.SleepingPolicy policy() { return options.policy(); }

            @Override
            public boolean splitToLines() { return false; }
          };
        }
      };
    }
    else {
      handler = new KillableColoredProcessHandler(commandLine) {
        @Override
        public void startNotify() {
          if (executor.isShowGoEnvVariables()) GoRunUtil.printGoEnvVariables(commandLine, this);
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
    // The exit message names the process "debugger" or "application" according to isDebug.
    ProcessTerminatedListener.attach(handler, myConfiguration.getProject(), 
                                     "\n" + GoBundle.message("go.execution.process.finished.with.exit.code", getProcessName()) + "\n");
    GoRunConfigurationExtensionsManager.getInstance().attachExtensionsToProcess(myConfiguration, handler, myEnvironment.getRunnerSettings());
    ((KillableProcessHandler)handler).addProcessListener(getRuntimeErrorsListener());
    myProcessListeners.forEach(it -> handler.addProcessListener(it));
    return handler;
  }

  @NotNull
  protected String getRunParameters() {
    return ProgramParametersConfigurator.expandMacros(myConfiguration.getParams());
  }

  @NotNull
  protected String getProcessName() {
    return isDebug() 
           ? GoBundle.message("go.execution.debugger.process.name") 
           : GoBundle.message("go.execution.application.process.name");
  }

  protected GoExecutor createRunExecutor() throws ExecutionException {
    // Run executors are patched with CommandLineType.RUN, so extensions know they are changing a
    // run command line.
    return patchCommandLine(createCommonExecutor(), CommandLineType.RUN);
  }

  @NotNull
  protected GoExecutor patchCommandLine(@NotNull GoExecutor executor, @NotNull CommandLineType commandLineType) {
    // The patcher passes each command line to the extensions manager with the configuration,
    // runner settings, runner id, this state and the command line type.
    GoExecutor patched = executor.withCommandLinePatcher((GeneralCommandLine commandLine) -> {
      GoRunConfigurationExtensionsManager.getInstance().patchCommandLine(myConfiguration, myEnvironment.getRunnerSettings(), commandLine,
                                                                          myEnvironment.getRunner().getRunnerId(), this, commandLineType);
    });
    return patched;
  }

  @NotNull
  protected GoExecutor createCommonExecutor() {
    // The module may be null; work directory, user environment and the pass-parent-environment
    // flag all come from the configuration.
    return GoExecutor.in(myConfiguration.getProject(), myModule)
      .withWorkDirectory(myConfiguration.getWorkingDirectory())
      .withUserDefinedEnvironment(myConfiguration.getCustomEnvironment())
      .withPassParentEnvironment(myConfiguration.isPassParentEnvironment());
  }

  @NotNull
  protected GoExecutor createDelveExecutor() throws ExecutionException {
    InetSocketAddress address = getDebugAddress();
    // Delve needs a listen address; without one this fails with the subclass's simple name in the
    // message.
    if (address == null) {
      throw new ExecutionException(GoBundle.message("go.execution.unknown.target.delve.socket.error", getClass().getSimpleName()));
    }
    File dlv = GoRunUtil.dlv();
    // An existing dlv binary that has lost its execute permission is made executable for all
    // users; the result is ignored.
    if (dlv.exists() && !dlv.canExecute()) {
      //noinspection ResultOfMethodCallIgnored
      dlv.setExecutable(true, false);
    }
    
    String startDelveMessage = "Start Delve debug process";
    File bundledDlv = GoRunUtil.getBundledDlv();
    // The log notes the custom path when no bundled Delve exists or dlv is a different file.
    if (bundledDlv == null || !dlv.getAbsolutePath().equals(bundledDlv.getAbsolutePath())) {
      startDelveMessage += ", custom Delve path: " + dlv.getAbsolutePath();
    }
    LOG.info(startDelveMessage);

    GoExecutor executor = patchCommandLine(createCommonExecutor(), CommandLineType.RUN).showGoEnvVariables(false)
      .withExePath(dlv.getAbsolutePath())
      .withParameters("--listen=" + address.getHostString() + ":" + address.getPort(),
                      "--headless=true", "--api-version=2", "--check-go-version=false", "--only-same-user=false");
    // The record-and-debug executor forces the rr backend; otherwise the dlv.native.backend system
    // property, if true, selects the native backend, and else no backend flag is passed.
    if ("DlvRecordAndDebug".equals(myEnvironment.getExecutor().getId())) {
      executor.withParameters("--backend=rr");
    } else if (SystemProperties.getBooleanProperty("dlv.native.backend", false)) {
      executor.withParameters("--backend=native");
    }
    return executor;
  }

  @NotNull
  protected ProcessListener getRuntimeErrorsListener() {
    return new GoRuntimeErrorsListener(myConfiguration.getProject(), true);
  }

  @Nullable
  @Override
  public <V> V getUserData(@NotNull Key<V> key) {
    // User data is delegated to a private holder rather than inherited.
    return myUserData.getUserData(key);
  }

  @Override
  public <V> void putUserData(@NotNull Key<V> key, @Nullable V value) {
    myUserData.putUserData(key, value);
  }
  
  /**
   * Tells extensions whether they are patching a build or a run command line; this class itself
   * passes only RUN.
   */
  public enum CommandLineType { BUILD, RUN }
}
