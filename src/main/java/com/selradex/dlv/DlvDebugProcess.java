/*
 * Runs a Go debugging session through Delve inside the IntelliJ XDebugger framework. Step, resume,
 * pause and run-to-cursor actions become Delve requests sent over a VmConnection, and each
 * DebuggerState reply becomes a suspend context or a breakpoint hit. Once the connection reports
 * CONNECTED, setup checks the Go version, reads the recording and main.main information, may build
 * a remote-to-local path converter, registers the IDE breakpoints and then resumes a suspended
 * target. Breakpoint edits made while the target runs are queued, and each one halts the target,
 * applies the edit and continues. Shared atomic flags keep the intermediate states of these
 * multi-request sequences away from the user.
 */
package com.selradex.dlv;

import com.selradex.GoOsManager;
import com.selradex.dlv.breakpoint.DlvBreakpointProperties;
import com.selradex.dlv.breakpoint.DlvBreakpointType;
import com.selradex.dlv.breakpoint.DlvErrorBreakpointType;
import com.selradex.dlv.location.DlvPositionConverter;
import com.selradex.dlv.location.DlvPositionConverterFactory;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.dlv.replay.DlvRecordAndReplayRunner;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.icons.AllIcons;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.xdebugger.DefaultDebugProcessHandler;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;

import gnu.trove.TIntHashSet;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.ExecutionStackView;
import org.jetbrains.debugger.ProcessHandlerWrapper;
import org.jetbrains.debugger.RejectErrorReporter;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.RemoteVmConnection;
import org.jetbrains.debugger.connection.VmConnection;

public final class DlvDebugProcess extends XDebugProcess implements Disposable {
  /**
   * True on every architecture other than amd64, as reported by GoUtil.systemArch.
   */
  public static final boolean IS_DLV_DISABLED = !"amd64".equals(GoUtil.systemArch());
  static final Logger LOG = Logger.getInstance(DlvDebugProcess.class);
  /**
   * Second threshold used by checkGoVersion. A target older than Delve's own minimum but not older
   * than this only gets a warning. A target older than this gets an error and stops the session.
   */
  private static final DlvGoVersion MIN_SUPPORTED_GO_VERSION_GOLAND = DlvGoVersion.parse("1.10");

  private final DlvEditorsProvider myEditorsProvider = new DlvEditorsProvider();
  private final VmConnection<?> myConnection;
  @Nullable private final ExecutionResult myExecutionResult;
  private final DlvSmartStepIntoHandler mySmartStepIntoHandler;
  /**
   * Holds one handler, for DlvBreakpointType. getBreakpointHandlers returns it unless the
   * connection has dropped or failed.
   */
  private final XBreakpointHandler<?>[] myBreakpointHandlers = {new MyBreakpointHandler()};
  /**
   * Makes initBreakpointHandlersAndSetBreakpoints run once. Both the connection listener and the
   * direct call in checkCanInitBreakpoints can reach it.
   */
  private final AtomicBoolean breakpointsInitiated = new AtomicBoolean();
  /**
   * Set once the initial breakpoints are settled, or at once in read-only mode. Until then
   * needToHalt is false, so the first registrations are sent without a halt/continue around them.
   */
  private final AtomicBoolean breakpointsInitFinished = new AtomicBoolean();
  /**
   * While true, StateConsumer drops every state it gets. This keeps the stops produced by internal
   * halt or state queries inside multi-request sequences out of the UI.
   */
  final AtomicBoolean complexCommandIsInProcess = new AtomicBoolean();
  /**
   * True while StateConsumer is building a suspend context. needToHalt returns false in that
   * window.
   */
  final AtomicBoolean consumingState = new AtomicBoolean();
  /**
   * Lets stopAsync do its shutdown work only on the first call.
   */
  private final AtomicBoolean myShutdownStarted = new AtomicBoolean();
  private final boolean myRemote;
  private final boolean myReadOnly;
  private volatile boolean myRecorded;
  /**
   * Reverse execution needs a recorded target and a non-empty trace directory; both come from the
   * Recorded reply.
   */
  private volatile boolean mySupportReverseExecution;
  /**
   * Stays null until a ListSources reply arrives. While it is null, findFile and locationPath use
   * paths unchanged.
   */
  private volatile DlvPositionConverter myPositionConverter;
  private volatile DlvApi.Location myMainFileLocation;
  private final DlvValueRenderers myRenderers = new DlvValueRenderers();
  volatile boolean myShowThreads;
  volatile boolean myProcessExited;
  volatile DlvBreakpointReachedCallback myBreakpointReachedCallback;
  /**
   * Set in the constructor when the runner is DlvRecordAndReplayRunner. The first state
   * StateConsumer accepts clears it. While it is set, stopAsync only detaches, and the state
   * message offers a stop-recording link.
   */
  volatile boolean myRecordingInProgress;

  @NotNull
  private final Function<DlvApi.DebuggerState, Promise<Void>> myStateConsumer = new StateConsumer(this);
  /**
   * Tail of the queue of breakpoint edits. Each new edit puts its promise here and waits for the
   * one it replaced.
   */
  private final AtomicReference<Promise<?>> commandInProgress = new AtomicReference<>();
  /**
   * Maps each IDE breakpoint to its Delve breakpoint id. sendSetBreakpoint fills it,
   * unregisterBreakpoint removes entries, and findBreak and clearBreakpoints read it.
   */
  final Map<XBreakpoint<DlvBreakpointProperties>, Integer> breakpoints = ContainerUtil.newConcurrentMap();

  public DlvDebugProcess(@NotNull XDebugSession session,
                         @NotNull VmConnection<?> connection,
                         @Nullable ExecutionResult er,
                         boolean remote,
                         boolean readOnly) {
    super(session);

    myConnection = connection;
    myExecutionResult = er;
    mySmartStepIntoHandler = new DlvSmartStepIntoHandler(session);
    myRemote = remote;
    myReadOnly = readOnly;
    // Only XDebugSessionImpl exposes the execution environment, so recording mode can only be
    // detected for that session type.
    if (session instanceof XDebugSessionImpl) {
      ExecutionEnvironment env = ((XDebugSessionImpl)session).getExecutionEnvironment();
      if (env != null && env.getRunner() instanceof DlvRecordAndReplayRunner) {
        myRecordingInProgress = true;
      }
    }

    session.setPauseActionSupported(true);
  }

  public boolean isShowThreads() {
    return myShowThreads;
  }

  public void setShowThreads(boolean showThreads) {
    myShowThreads = showThreads;
    // Asks for a fresh state so the frames view is rebuilt with threads or goroutines.
    consumeDebuggerState();
  }

  private void consumeDebuggerState() {
    send(new DlvRequest.State()).thenAsync(result -> consumeDebuggerState(result)).onError(LOG::info);
  }

  @NotNull
  Promise<Void> consumeDebuggerState(@NotNull DlvApi.DebuggerState state) {
    // Wraps the state in a resolved promise so it runs through the same StateConsumer chain as
    // request results. The returned promise settles when the consumer is done.
    return Promises.<DlvApi.DebuggerState>resolvedPromise(state).thenAsync(myStateConsumer);
  }

  @NotNull
  Promise<Void> consumeStateWithError(@NotNull String message) {
    return send(new DlvRequest.State()).thenAsync(result -> {
      DlvApi.DebuggerState result1 = result;
      // Puts the message on a freshly fetched state. StateConsumer then passes it into
      // DlvSuspendContext and uses it in findBreak.
      result1.err = message;
      return consumeDebuggerState(result1);
    });
  }

  @Nullable
  public VirtualFile findFile(@Nullable DlvApi.Location location) {
    if (location == null) return null;
    String remotePath = location.file;
    if (StringUtil.isEmpty(remotePath)) return null;
    // When a converter exists, its answer is final, even if it is null; none of the fallbacks
    // below are tried.
    if (myPositionConverter != null) {
      return myPositionConverter.toLocalFile(remotePath);
    }

    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(remotePath);
    if (file != null) return file;

    // On Windows, every "c:/go" in the path (any case) is replaced with the SDK home. For example,
    // "C:/go/src/fmt/print.go" with home "D:/sdk" becomes "D:/sdk/src/fmt/print.go". The SDK is
    // used only if isValid.
    if (GoOsManager.isWindows()) { // C:/go => $SYSTEM_SDK
      Project project = getSession().getProject();
      GoSdk sdk = !project.isDisposed() ? GoSdkService.getInstance(project).getSdk(DlvUtil.getModule(getSession())) : GoSdk.NULL;
      if (sdk.isValid()) {
        String newUrl = StringUtil.replaceIgnoreCase(remotePath, "c:/go", sdk.getHomePath());
        return LocalFileSystem.getInstance().findFileByPath(newUrl);
      }
    }

    return null;
  }

  @Nullable
  public VirtualFile getMainFile() {
    return findFile(myMainFileLocation);
  }

  public void connect(@NotNull InetSocketAddress address) {
    // Only a RemoteVmConnection in the NOT_CONNECTED state may be opened; any other case throws
    // IllegalStateException.
    if (!(myConnection instanceof RemoteVmConnection)) {
      throw new IllegalStateException("Delve process cannot be connected since it uses not remote connection");
    }
    if (myConnection.getState().getStatus() != ConnectionStatus.NOT_CONNECTED) {
      throw new IllegalStateException("Delve process cannot be connected twice");
    }
    ((RemoteVmConnection)myConnection).open(address);
  }

  public boolean supportsReverseExecution() {
    return mySupportReverseExecution;
  }

  @NotNull
  @Override
  protected ProcessHandler doGetProcessHandler() {
    // Without a process handler from the execution result, a DefaultDebugProcessHandler is used
    // that is destroyed silently on close. Otherwise the real handler is wrapped.
    ProcessHandler handler = myExecutionResult != null ? myExecutionResult.getProcessHandler() : null;
    if (handler == null) {
      return new DefaultDebugProcessHandler() {
        @Override
        public boolean isSilentlyDestroyOnClose() {
          return true;
        }
      };
    }
    else {
      return new ProcessHandlerWrapper(this, handler);
    }
  }

  static boolean isErrorBreakpoint(@Nullable DlvApi.Breakpoint point, @Nullable String error) {
    // The && binds before ||, so on macOS the exact nil-dereference error counts even when no
    // Delve breakpoint was hit.
    return point != null && DlvErrorBreakpointType.isErrorBreakpoint(point) || (SystemInfo.isMac && "bad access: nil dereference".equals(error));
  }

  @Nullable
  private DlvCommandProcessor getProcessor() {
    // Null when the connection has no VM yet or the VM is not a DlvVm.
    DlvVm dlvVm = ObjectUtils.tryCast(myConnection.getVm(), DlvVm.class);
    return dlvVm != null ? dlvVm.getCommandProcessor() : null;
  }

  @NotNull
  <T> Promise<T> send(@NotNull DlvRequest<T> request) {
    DlvCommandProcessor processor = getProcessor();
    if (processor == null) {
      // The request will not be sent, so its buffer is released here before rejecting.
      request.getBuffer().release();
      return Promises.rejectedPromise();
    }

    // onError adds side effects but keeps the rejection for the caller. A failed condition or a
    // macOS "bad access" is re-sent as a state carrying the error, so the user sees a stop instead
    // of a log line.
    return processor.send(request).onError(t -> {
      String message = t.getMessage();
      if (isConditionEvaluationFailed(message)) {
        consumeStateWithError(message);
      }
      else if (SystemInfo.isMac && "bad access".equals(message)) {
        consumeStateWithError(message + ": nil dereference");
      }
      else {
        LOG.info(t);
      }
    });
  }

  /**
   * Matches any of three message prefixes that report a breakpoint condition that could not be
   * evaluated or is not boolean.
   */
  private static boolean isConditionEvaluationFailed(@Nullable String s) {
    return s != null && (
      s.startsWith("error evaluating expression:") ||
      s.startsWith("condition expression unreadable:") ||
      s.startsWith("condition expression not boolean"));
  }

  @NotNull
  @Override
  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    // Returns no handlers once the connection is DISCONNECTED, DETACHED or CONNECTION_FAILED.
    // Every other status, including not yet connected, returns the handler.
    switch (myConnection.getState().getStatus()) {
      case DISCONNECTED:
      case DETACHED:
      case CONNECTION_FAILED:
        return XBreakpointHandler.EMPTY_ARRAY;
    }
    return myBreakpointHandlers;
  }

  @Override
  @NotNull
  public ExecutionConsole createConsole() {
    ExecutionResult executionResult = myExecutionResult;
    return executionResult == null ? super.createConsole() : executionResult.getExecutionConsole();
  }

  @Override
  public void dispose() {
    // Only clears the main.main location, so getMainFile and getMainPackageScope return null from
    // then on.
    myMainFileLocation = null;
  }

  /**
   * Always returns false, which defers breakpoint setup until the connection is up; setAndResume
   * later calls initBreakpoints itself. The listener covers a later connect and the direct call
   * covers an existing one; breakpointsInitiated makes the second call a no-op.
   */
  public boolean checkCanInitBreakpoints() {
    myConnection.addListener(status -> {
      if (status == ConnectionStatus.CONNECTED) {
        initBreakpointHandlersAndSetBreakpoints();
      }
    });

    if (connected()) {
      initBreakpointHandlersAndSetBreakpoints();
    }
    return false;
  }

  private void initBreakpointHandlersAndSetBreakpoints() {
    if (!breakpointsInitiated.compareAndSet(false, true)) {
      return;
    }
    Vm vm = myConnection.getVm();
    assert vm != null : "Vm should be initialized";

    // Read-only sessions never set breakpoints or resume. They only load properties and show the
    // current state, and remote ones also build the path converter.
    if (myReadOnly) { // read-only sessions don't set breakpoints
      retrieveRemoteProperties();
      consumeDebuggerState();
      if (myRemote) {
        send(new DlvRequest.ListSources()).onSuccess(this::setPositionConverter).onError(LOG::info);
      }
      breakpointsInitFinished.set(true);
      return;
    }

    // A remote target may already be running, so it is halted first. complexCommandIsInProcess
    // hides that halt's state. onProcessed runs after failures too, so setup goes on even if the
    // state query or halt fails. The same holds for ListSources before setAndResume.
    if (myRemote) {
      complexCommandIsInProcess.set(true);
      send(new DlvRequest.State(true))
        .thenAsync(result -> {
          DlvApi.DebuggerState result1 = result;
          return result1.running ? command("halt") : Promises.resolvedPromise(result1);
        })
        .onProcessed(state -> {
          complexCommandIsInProcess.set(false);
          retrieveRemoteProperties();
          send(new DlvRequest.ListSources())
            .onSuccess(this::setPositionConverter)
            .onProcessed(__ -> setAndResume());
        });
    }
    else {
      retrieveRemoteProperties();
      // A local launch needs the path converter only when -trimpath changes the paths stored in
      // the binary.
      if (isUseTrimPaths()) {
        send(new DlvRequest.ListSources())
          .onSuccess(this::setPositionConverter)
          .onProcessed(__ -> setAndResume());
      }
      else {
        setAndResume();
      }
    }
  }

  /**
   * Looks in three places in order: the Go tool parameters, GOFLAGS in the configuration's own
   * environment, then the parent process's GOFLAGS, and that last one only when the parent
   * environment is passed on.
   */
  private boolean isUseTrimPaths() {
    RunProfile profile = getSession().getRunProfile();
    if (!(profile instanceof GoRunConfigurationBase)) {
      return false;
    }
    if (hasTrimPath(((GoRunConfigurationBase<?>)profile).getGoToolParams())) {
      return true;
    }
    if (hasTrimPath(((GoRunConfigurationBase<?>)profile).getCustomEnvironment().get("GOFLAGS"))) {
      return true;
    }
    String systemGoFlags = ((GoRunConfigurationBase<?>)profile).isPassParentEnvironment()
                           ? EnvironmentUtil.getEnvironmentMap().get("GOFLAGS")
                           : null;
    return hasTrimPath(systemGoFlags);
  }

  private static boolean hasTrimPath(@Nullable String params) {
    // Matches any parameter beginning with -trimpath. For example, "-race -trimpath" gives true
    // and a null string gives false.
    return params != null && GoRunUtil.findParam(params, param -> param.startsWith("-trimpath")) != null;
  }

  private void retrieveRemoteProperties() {
    // The Recorded and FindLocation requests are only sent when the version check resolves true.
    // Their replies set fields asynchronously, and nothing waits for them.
    checkGoVersion().thenAsync((Boolean compatible) -> {
      if (compatible) {
        send(new DlvRequest.Recorded())
          .onSuccess(recordedInfo -> {
            myRecorded = recordedInfo.Recorded;
            mySupportReverseExecution = myRecorded && StringUtil.isNotEmpty(recordedInfo.TraceDirectory);
          });

        send(new DlvRequest.FindLocation("main.main"))
          .onSuccess(locations -> myMainFileLocation = ContainerUtil.getFirstItem(locations));
      }
      return null;
    });
  }

  @NotNull
  private Promise<Boolean> checkGoVersion() {
    return send(new DlvRequest.GetVersion()).thenAsync(result -> {
      DlvApi.GetVersion versionInfo = result;
      DlvGoVersion minDelveVersion = DlvGoVersion.parse(versionInfo.MinSupportedVersionOfGo);
      if (minDelveVersion == null) {
        LOG.warn("Cannot parse minimum supported go version '" + versionInfo.MinSupportedVersionOfGo + "', continue without version check");
        return Promises.resolvedPromise(true);
      }

      // Strips the compiler prefix: "Go cmd/compile go1.12.5" becomes "go1.12.5". The message
      // below also strips "go", giving "1.12.5". A version that cannot be parsed skips the check
      // and resolves true.
      String targetGoVersion = StringUtil.trimStart(versionInfo.TargetGoVersion, "Go cmd/compile ");
      DlvGoVersion actualGoVersion = DlvGoVersion.parse(targetGoVersion);
      if (actualGoVersion == null) {
        LOG.warn("Cannot parse go version '" + versionInfo.TargetGoVersion + "', continue without version check");
        return Promises.resolvedPromise(true);
      }

      Project project = getSession().getProject();
      // Below Delve's minimum there are two outcomes. At or above MIN_SUPPORTED_GO_VERSION_GOLAND
      // there is only a warning notification. Below it there is an error notification and console
      // line, and the session stops unless the registry key allows unsupported versions.
      if (!actualGoVersion.isAfterOrEqual(minDelveVersion)) {
        String version = StringUtil.trimStart(targetGoVersion, "go");
        if (actualGoVersion.isAfterOrEqual(MIN_SUPPORTED_GO_VERSION_GOLAND)) {
          String msg =
            "Go " + version + " is not officially supported by the debugger, some features might work incorrectly. Please upgrade to go " +
            versionInfo.MinSupportedVersionOfGo + " or newer.";
          showNotification(project, NotificationType.WARNING, msg);
        }
        else {
          String msg = "Go " + version + " is not supported by the debugger. Please upgrade to go " + versionInfo.MinSupportedVersionOfGo +
                       " or newer.";
          showNotification(project, NotificationType.ERROR, msg);
          getSession().getConsoleView().print(msg, ConsoleViewContentType.LOG_ERROR_OUTPUT);
          if (!Registry.is("go.debugger.allow.unsupported.go.versions")) {
            getSession().stop();
            // Resolving false stops retrieveRemoteProperties from sending its follow-up requests.
            return Promises.resolvedPromise(false);
          }
        }
      }
      return Promises.resolvedPromise(true);
    });
  }

  private static void showNotification(@NotNull Project project, @NotNull NotificationType type, @NotNull String msg) {
    XDebuggerManagerImpl.NOTIFICATION_GROUP.createNotification(msg, type).notify(project);
  }

  private void setAndResume() {
    // Hands the session's breakpoints to the handler's registerBreakpoint inside a read action.
    ReadAction.run(() -> getSession().initBreakpoints());
    // The handler is absent when getBreakpointHandlers returns an empty array because the
    // connection is down. In that case initialization is marked finished and the target resumes at
    // once.
    MyBreakpointHandler handler = ContainerUtil.findInstance(getBreakpointHandlers(), MyBreakpointHandler.class);
    if (handler != null) {
      // Waits for every pending CreateBreakpoint, ignoring failures, before resuming, so the
      // target cannot run past breakpoints that are still being set.
      handler.onBreakpointsInitialized(() -> {
        breakpointsInitFinished.set(true);
        resumeIfSuspended();
      });
    }
    else {
      breakpointsInitFinished.set(true);
      resumeIfSuspended();
    }
  }

  private void resumeIfSuspended() {
    // The flag hides this state query from StateConsumer. It is cleared before continuing so the
    // stop the continue produces is shown. A null state from a failed query means no continue.
    complexCommandIsInProcess.set(true);
    send(new DlvRequest.State(true)).onProcessed(state -> {
      complexCommandIsInProcess.set(false);
      if (state != null && !state.running) {
        continueVm(StepAction.CONTINUE);
      }
    });
  }

  private void setPositionConverter(@NotNull List<String> sourcesList) {
    // Normalizes separators and drops nulls; for example "C:\src\main.go" becomes
    // "C:/src/main.go".
    Set<String> remotePaths = ContainerUtil.map2SetNotNull(sourcesList, PathUtil::toSystemIndependentName);
    myPositionConverter = DlvPositionConverterFactory.create(getSession().getProject(), DlvUtil.getModule(getSession()), remotePaths);
  }

  public void rewind() {
    command("rewind");
  }

  @NotNull
  private Promise<DlvApi.DebuggerState> command(@NotNull String name) {
    return command(new DlvRequest.Command(name));
  }

  @NotNull
  Promise<DlvApi.DebuggerState> command(@NotNull DlvRequest<? extends DlvApi.DebuggerState> request) {
    // Sends the request and feeds its state to StateConsumer. The promise then resolves with that
    // same state once consuming finishes.
    return send(request).thenAsync(result -> {
      DlvApi.DebuggerState result1 = result;
      return consumeDebuggerState(result1).thenAsync(__ -> Promises.resolvedPromise(result1));
    });
  }

  @NotNull
  DlvSmartStepInto getSmartStepInto() {
    return new DlvSmartStepInto(this);
  }

  /**
   * Maps IDE step actions to Delve command names; any other StepAction sends nothing.
   */
  private void continueVm(@NotNull StepAction stepAction) {
    switch (stepAction) {
      case CONTINUE:
        command("continue");
        break;
      case IN:
        command("step");
        break;
      case OVER:
        command("next");
        break;
      case OUT:
        command("stepOut");
        break;
    }
  }

  @Override
  public void runToPosition(@NotNull XSourcePosition position, @Nullable final XSuspendContext context) {
    // temporary breakpoint at the target position, cleared after continuing
    final VirtualFile file = position.getFile();
    final int line = position.getLine();
    send(new DlvRequest.CreateBreakpoint(locationPath(file), line + 1, null))
      .onSuccess(b -> {
        command("continue").onProcessed(o -> send(new DlvRequest.ClearBreakpoint(b.id)));
      })
      .onError(t -> command("continue"));
  }

  @NotNull
  public Promise<Object> stopAsync() {
    // Returns at once when already disposed or when shutdown has already begun.
    if (Disposer.isDisposed(this) || !myShutdownStarted.compareAndSet(false, true)) {
      return Promises.resolvedPromise();
    }
    if (myRecordingInProgress) {
      // While recording, the process is only detached and closed, with no halt.
      myConnection.detachAndClose();
      return Promises.resolvedPromise();
    }

    // The disconnect option is null when the VM is not a DlvVm. That leads to the plain detach
    // path without kill.
    DlvDisconnectOption disconnectOption = ObjectUtils
      .doIfCast(myConnection.getVm(), DlvVm.class, vm -> (vm.getDisconnectOption()));
    // Leave-running mode halts the target, clears every breakpoint and sends continue, so the
    // program keeps running with no stops after detach. An exited process skips all of this. The
    // continue is not awaited.
    if (disconnectOption == DlvDisconnectOption.LEAVE_RUNNING) {
      complexCommandIsInProcess.set(true);
      Promise<?> clearBreakpointsIfRunning = myProcessExited ? Promises.resolvedPromise() : send(new DlvRequest.Command("halt"))
        .thenAsync((DlvApi.DebuggerState it) -> clearBreakpoints())
        .thenAsync(__ -> {
          send(new DlvRequest.Command("continue"));
          return Promises.nullPromise();
        });
      return clearBreakpointsIfRunning
        .thenAsync(__ -> {
          complexCommandIsInProcess.set(false);
          Disposer.dispose(this);
          myConnection.detachAndClose();
          return Promises.resolvedPromise();
        });
    }

    complexCommandIsInProcess.set(true);
    // Halts unless the process has exited, then detaches and asks Delve to kill the target only
    // for the KILL option.
    return (myProcessExited ? Promises.resolvedPromise() : send(new DlvRequest.Command("halt")))
      .thenAsync(__ -> send(new DlvRequest.Detach(disconnectOption == DlvDisconnectOption.KILL)))
      .thenAsync(ignored -> {
        complexCommandIsInProcess.set(false);
        Disposer.dispose(this);
        myConnection.detachAndClose();

        return Promises.resolvedPromise();
      });
  }

  /**
   * Clears every breakpoint Delve lists, plus any tracked id missing from that list.
   * TIntHashSet.add returns false for ids already seen, so each id is cleared once. For example,
   * Delve listing 1 and 2 with tracked ids 2 and 5 clears 1, 2 and 5.
   */
  private Promise<?> clearBreakpoints() {
    return send(new DlvRequest.ListBreakpoints()).thenAsync(result -> {
      List<DlvApi.Breakpoint> processBreakpoints = result;
      List<Promise<DlvApi.Breakpoint>> promises = new ArrayList<>();
      TIntHashSet processed = new TIntHashSet();
      for (DlvApi.Breakpoint breakpoint : processBreakpoints) {
        processed.add(breakpoint.id);
        promises.add(send(new DlvRequest.ClearBreakpoint(breakpoint.id)));
      }
      breakpoints.values().forEach(id -> {
        if (id != null && processed.add(id)) {
          promises.add(send(new DlvRequest.ClearBreakpoint(id)));
        }
      });
      return Promises.collectResults(promises);
    });
  }

  @NotNull
  private AsyncPromise<Void> pauseIfNeededAndProcess(@NotNull Computable<Promise<?>> c) {
    AsyncPromise<Void> newPromise = new AsyncPromise<>();
    Promise<?> oldPromise = commandInProgress.getAndSet(newPromise);
    if (oldPromise != null) {
      oldPromise.onProcessed(__ -> pauseIfNeededAndProcess(c, newPromise));
    }
    else {
      pauseIfNeededAndProcess(c, newPromise);
    }
    return newPromise;
  }

  private void pauseIfNeededAndProcess(@NotNull Computable<Promise<?>> c, @NotNull AsyncPromise<?> callback) {
    if (!needToHalt()) {
      // No halt is needed, so the computation runs directly and the callback completes when its
      // promise settles.
      c.compute().onProcessed(__ -> callback.setResult(null));
      return;
    }

    // The flag hides the halt's stop from the UI. If the halt fails, thenAsync skips the
    // computation, but onProcessed still clears the flag, continues if still connected and
    // completes the callback.
    complexCommandIsInProcess.set(true);
    send(new DlvRequest.Command("halt"))
      .thenAsync(state -> c.compute())
      .onProcessed(__ -> {
        complexCommandIsInProcess.set(false);
        if (connected()) {
          command("continue");
        }
        callback.setResult(null);
      });
  }

  private boolean needToHalt() {
    // A halt is needed only after initialization, while connected, while the session is not
    // paused, and while no state is being consumed.
    return breakpointsInitFinished.get() && connected() && !getSession().isPaused() && !consumingState.get();
  }

  private boolean connected() {
    return myConnection.getState().getStatus() == ConnectionStatus.CONNECTED;
  }

  @NotNull
  private String locationPath(@NotNull VirtualFile file) {
    // Prefers the converter's remote path and falls back to the local path when there is no
    // converter or no mapping.
    if (myPositionConverter != null) {
      String remotePath = myPositionConverter.toRemotePath(file);
      if (remotePath != null) {
        return remotePath;
      }
    }
    return file.getPath();
  }

  @NotNull
  public DlvValueRenderers getRenderers() {
    return myRenderers;
  }

  @Nullable
  public static DlvDebugProcess getCurrentProcess(@Nullable Project project) {
    XDebugSession session = project != null ? XDebuggerManager.getInstance(project).getCurrentSession() : null;
    return session != null ? ObjectUtils.tryCast(session.getDebugProcess(), DlvDebugProcess.class) : null;
  }

  @NotNull
  Promise<List<XStackFrame>> getStacktrace(long goroutineId) {
    // Builds one DlvStackFrame per location, indexed from 0 at the top. A null list yields null.
    return send(new DlvRequest.Stacktrace(goroutineId)).then(response -> {
      List<DlvApi.Location> locations = response;
      if (locations == null) return null;

      ArrayList<XStackFrame> result = new ArrayList<>(locations.size());
      for (int i = 0; i < locations.size(); i++) {
        result.add(new DlvStackFrame(this, locations.get(i), goroutineId, i, null, false));
      }
      return result;
    });
  }

  @Override
  public boolean isLibraryFrameFilterSupported() {
    return false;
  }

  @Nullable
  public GlobalSearchScope getMainPackageScope() {
    // Scope of the package that contains main.main's file. It is null when that location is
    // unknown or the file is not a GoFile.
    VirtualFile mainFile = getMainFile();
    GoFile psiFile = mainFile != null ? ObjectUtils.tryCast(PsiManager.getInstance(getSession().getProject()).findFile(mainFile), GoFile.class) : null;
    return psiFile != null ? GoPackageUtil.packageScope(psiFile) : null;
  }

  public void setBreakpointReachedCallback(DlvBreakpointReachedCallback breakpointReachedCallback) {
    myBreakpointReachedCallback = breakpointReachedCallback;
  }

  @NotNull
  @Override
  public XDebuggerEditorsProvider getEditorsProvider() {
    return myEditorsProvider;
  }

  @Nullable
  @Override
  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return mySmartStepIntoHandler;
  }

  @Override
  public void startStepOver(@Nullable XSuspendContext context) {
    continueVm(StepAction.OVER);
  }

  @Override
  public void startStepOut(@Nullable XSuspendContext context) {
    continueVm(StepAction.OUT);
  }

  @Override
  public void resume(@Nullable XSuspendContext context) {
    continueVm(StepAction.CONTINUE);
  }

  @Override
  public void startStepInto(@Nullable XSuspendContext context) {
    continueVm(StepAction.IN);
  }

  @Override
  public void startPausing() {
    // Suspends through the chosen VM and reports a rejection as "Cannot pause".
    getActiveOrMainVm().getSuspendContextManager().suspend().onError(new RejectErrorReporter(getSession(), "Cannot pause"));
  }

  @NotNull
  private Vm getActiveOrMainVm() {
    // Prefers the VM of the active execution stack's suspend context and falls back to the
    // connection's VM.
    Vm vm = null;
    XDebugSession session = getSession();
    XSuspendContext context = session.getSuspendContext();
    if (context != null) {
      XExecutionStack stack = context.getActiveExecutionStack();
      if (stack instanceof ExecutionStackView) {
        vm = ((ExecutionStackView)stack).getSuspendContext().getVm();
      }
    }

    if (vm == null) {
      vm = myConnection.getVm();
    }
    return ObjectUtils.notNull(vm);
  }

  @Override
  public String getCurrentStateMessage() {
    ConnectionStatus status = myConnection.getState().getStatus();
    // Shown only while connected and recording. The link's href is what the listener below checks
    // for.
    if (status == ConnectionStatus.CONNECTED && myRecordingInProgress) {
      return "Recording program execution. To debug the recording wait for program termination or <a href='#stoprecording'>stop the recording</a>.";
    }
    return super.getCurrentStateMessage();
  }

  @Override
  @Nullable
  public HyperlinkListener getCurrentStateHyperlinkListener() {
    ConnectionStatus status = myConnection.getState().getStatus();
    if (status == ConnectionStatus.CONNECTED && myRecordingInProgress) {
      return new HyperlinkListener() {
        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if ("#stoprecording".equals(e.getDescription())) {
            stopRecording();
          }
        }
      };
    }
    return super.getCurrentStateHyperlinkListener();
  }

  private void stopRecording() {
    // Sends signal 15 (SIGTERM) to the rr process. If no pid is found, it logs a warning and
    // notifies the user.
    final int mozillaRrPid = findMozillaRrPid();
    if (mozillaRrPid != -1) {
      LOG.debug("Send SIGTERM to mozilla rr process " + mozillaRrPid);
      UnixProcessManager.sendSignal(mozillaRrPid, 15);
    }
    else {
      LOG.warn("Cannot find id of the mozilla rr process");
      showNotification(getSession().getProject(), NotificationType.WARNING, "Cannot find id of the mozilla rr process");
    }
  }

  private int findMozillaRrPid() {
    // Returns -1 off Unix, without a BaseProcessHandler, or when the Delve pid cannot be read.
    if (!SystemInfo.isUnix) return -1;
    final ProcessHandler processHandler = myExecutionResult != null ? myExecutionResult.getProcessHandler() : null;
    BaseProcessHandler<?> handler = ObjectUtils.tryCast(processHandler, BaseProcessHandler.class);
    if (handler == null) return -1;
    final String delvePid;
    try {
      delvePid = String.valueOf(UnixProcessManager.getProcessId(handler.getProcess()));
    }
    catch (IllegalStateException e) {
      return -1;
    }
    final Ref<Integer> rrPid = Ref.create();
    // Scans the ps output for a line whose first column equals Delve's pid and whose third and
    // fourth are "rr" and "record". The second column is taken as rr's pid, so "1200 1234 rr
    // record ./app" gives 1234. Returning false ends the scan at the first match.
    UnixProcessManager.processPSOutput(UnixProcessManager.getPSCmd(false), (String line) -> {
      List<String> parts = StringUtil.split(line, " ");
      if (parts.size() >= 4 &&
          delvePid.equals(parts.get(0)) &&
          "rr".equals(parts.get(2)) &&
          "record".equals(parts.get(3))) {
        try {
          rrPid.set(Integer.parseInt(parts.get(1)));
          return false;
        }
        catch (NumberFormatException e) {
          // continue
        }
      }
      return true;
    });
    Integer pid = rrPid.get();
    return pid != null ? pid : -1;
  }

  boolean isRecorded() {
    return myRecorded;
  }

  static class StateConsumer implements Function<DlvApi.DebuggerState, Promise<Void>> {
    final DlvDebugProcess process;

    StateConsumer(DlvDebugProcess process) {
      this.process = process;
    }

    @Override
    public Promise<Void> apply(final DlvApi.DebuggerState o) {
      // States that arrive during a multi-request sequence are dropped without any UI change.
      if (process.complexCommandIsInProcess.get()) {
        return Promises.resolvedPromise();
      }
      process.consumingState.set(true);

      // The first accepted state ends recording mode.
      if (process.myRecordingInProgress) process.myRecordingInProgress = false;

      // An exit marks the process exited, so stopAsync skips its halt, and stops the session.
      if (o.exited) {
        process.myProcessExited = true;
        process.getSession().stop();
        return Promises.resolvedPromise();
      }

      // When the state reports a step still in progress, nothing is shown and the target is
      // continued instead.
      if (o.nextInProgress) { // skip
        process.consumingState.set(false);
        return process.command("continue").thenAsync(result -> Promises.resolvedPromise());
      }

      DlvApi.Thread currentThread = o.currentThread;
      if (currentThread == null) {
        LOG.error("currentThread is null");
        process.consumingState.set(false);
        return Promises.resolvedPromise();
      }

      // Picks the goroutine id in order: the current goroutine, then the thread's goroutine, then,
      // if that is 0, the first listed goroutine or 0. For example, no current goroutine, thread
      // goroutine 0 and goroutines [7, 9] give 7.
      long goroutineId = o.currentGoroutine != null ? o.currentGoroutine.id : currentThread.goroutineID;
      return process.send(new DlvRequest.ListGoroutines())
        .thenAsync(result -> {
          List<DlvApi.Goroutine> goroutines = result;
          long currentGoroutineId =
            goroutineId != 0 ? goroutineId : ContainerUtil.getFirstItem(ContainerUtil.map(goroutines, value -> value.id), 0L);
          // Threads mode lists OS threads keyed by thread id; the default lists goroutines keyed
          // by goroutine id. Both carry the state's error.
          DlvSuspendContext context = process.myShowThreads ? new DlvSuspendContext(process, currentThread.id, o.threads, o.err)
                                                            : new DlvSuspendContext(process, currentGoroutineId, goroutines, o.err);
          XBreakpoint<? extends XBreakpointProperties> breakpoint = findBreak(currentThread.breakPoint, o.err);
          XDebugSession session = process.getSession();
          if (breakpoint == null) {
            session.positionReached(context);
          }
          else {
            XExpression logExpressionObject = breakpoint.getLogExpressionObject();
            String logExpression = logExpressionObject != null ? logExpressionObject.getExpression() : null;
            // A breakpoint with a log expression is reported only after evaluation finishes, from
            // the evaluator callback. Without a current goroutine, an error text is logged in its
            // place.
            if (logExpression != null) {
              DlvApi.Goroutine goroutine = o.currentGoroutine;
              if (goroutine != null) {
                evaluateExpression(context, breakpoint, logExpression, goroutine);
              }
              else {
                breakpointReached(breakpoint, "Cannot evaluate expression '" + logExpression + "': failed to get the current goroutine", context);
              }
            }
            else {
              breakpointReached(breakpoint, null, context);
            }
          }
          return Promises.<Void>resolvedPromise();
        }).onProcessed(__ -> process.consumingState.set(false))
        .onError(LOG::info);
    }

    private void evaluateExpression(DlvSuspendContext context,
                                    XBreakpoint<? extends XBreakpointProperties> breakpoint,
                                    String logExpression,
                                    DlvApi.Goroutine goroutine) {
      // Evaluates at the goroutine's current location in frame 0.
      new DlvExpressionEvaluator(process, goroutine.currentLoc, 0, goroutine.id)
        .evaluate(logExpression, new XDebuggerEvaluator.XEvaluationCallback() {
          @Override
          public void evaluated(@NotNull XValue result) {
            String evaluatedExpression = result instanceof DlvXValue ? getEvaluatedExpression((DlvXValue)result) : null;
            breakpointReached(breakpoint, evaluatedExpression, context);
          }

          @Override
          public void errorOccurred(@NotNull String errorMessage) {
            breakpointReached(breakpoint, "Cannot evaluate expression '" + logExpression + "': " + errorMessage, context);
          }
        }, null);
    }

    @Nullable
    final String getEvaluatedExpression(@NotNull DlvXValue result) {
      // Result counts of -1, 0 or 1 show the variable's own value. A larger count joins the
      // children's values, so results "1" and "nil" give "(1, nil)".
      switch (result.getCallResultCount()) {
        case -1:
        case 0:
        case 1:
          return result.getVariable().value;
      }
      return Arrays.stream(result.getVariable().children)
        .map(it -> it.value)
        .collect(Collectors.joining(", ", "(", ")"));
    }

    void breakpointReached(@NotNull XBreakpoint<? extends XBreakpointProperties> breakpoint,
                           @Nullable String evaluatedLogExpression,
                           @NotNull DlvSuspendContext context) {
      // The optional callback runs before the session decides whether to suspend.
      if (process.myBreakpointReachedCallback != null) {
        process.myBreakpointReachedCallback.breakpointReached(breakpoint, evaluatedLogExpression, context);
      }
      // For error breakpoints on macOS the session is notified but never resumed here. Elsewhere,
      // and for line breakpoints, the target resumes when the session declines to suspend; a
      // disabled error breakpoint also resumes.
      if (breakpoint.getType() instanceof DlvErrorBreakpointType) {
        if (SystemInfo.isMac) {
          process.getSession().breakpointReached(breakpoint, evaluatedLogExpression, context);
        }
        else {
          if (!breakpoint.isEnabled() || !process.getSession().breakpointReached(breakpoint, evaluatedLogExpression, context)) {
            process.resume(context);
          }
        }
      }
      else {
        if (!process.getSession().breakpointReached(breakpoint, evaluatedLogExpression, context)) {
          process.resume(context);
        }
      }
    }

    @Nullable
    private XBreakpoint<? extends XBreakpointProperties> findBreak(@Nullable DlvApi.Breakpoint point, @Nullable String error) {
      if (point != null) {
        // Linear scan of the tracked breakpoints to find the IDE breakpoint for Delve's id.
        for (Map.Entry<XBreakpoint<DlvBreakpointProperties>, Integer> entry : process.breakpoints.entrySet()) {
          if (entry.getValue() == point.id) {
            return entry.getKey();
          }
        }
      }
      // An id with no tracked match counts as an error stop only when isErrorBreakpoint agrees,
      // and then maps to the project's default error breakpoint.
      return isErrorBreakpoint(point, error) ? DlvErrorBreakpointType.findDefaultErrorBreakpoint(process.getSession().getProject()) : null;
    }
  }

  private class MyBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<DlvBreakpointProperties>> {
    /**
     * Registrations still pending. Each promise is removed when it settles, and
     * onBreakpointsInitialized waits on the ones present when it is called.
     */
    private final Set<Promise<Void>> myBreakpointsInProgress = ContainerUtil.newConcurrentSet();

    private MyBreakpointHandler() {
      super(DlvBreakpointType.class);
    }

    public void onBreakpointsInitialized(@NotNull Runnable r) {
      Promises.collectResults(myBreakpointsInProgress, true).onProcessed(__ -> r.run());
    }

    @Override
    public void registerBreakpoint(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint) {
      XSourcePosition breakpointPosition = breakpoint.getSourcePosition();
      if (breakpointPosition == null) return;

      VirtualFile file = breakpointPosition.getFile();
      final int line = breakpointPosition.getLine();
      XExpression expression = breakpoint.getConditionExpression();
      final String condition = expression != null ? expression.getExpression() : null;
      // The condition and remote path are read now, but the request runs through the edit queue.
      AsyncPromise<Void> promise = pauseIfNeededAndProcess(() -> sendSetBreakpoint(breakpoint, line, condition, locationPath(file)));
      myBreakpointsInProgress.add(promise);
      promise.onProcessed(__ -> myBreakpointsInProgress.remove(promise));
    }

    @Override
    public void unregisterBreakpoint(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint, final boolean temporary) {
      XSourcePosition breakpointPosition = breakpoint.getSourcePosition();
      if (breakpointPosition == null) return;

      pauseIfNeededAndProcess(() -> {
        // The id lookup and removal run inside the queued step, so they come after any earlier
        // queued registration of the same breakpoint. A breakpoint with no stored id sends
        // nothing.
        Integer id = breakpoints.remove(breakpoint);
        return id != null ? send(new DlvRequest.ClearBreakpoint(id)) : Promises.resolvedPromise();
      });
    }

    private Promise<DlvApi.Breakpoint> sendSetBreakpoint(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint,
                                                         int line,
                                                         @Nullable String condition,
                                                         @NotNull String path) {
      // Sends IDE line plus one. On success it stores Delve's id and shows the set icon. On
      // failure it shows the invalid icon with the error text.
      return send(new DlvRequest.CreateBreakpoint(path, line + 1, condition))
        .onSuccess((DlvApi.Breakpoint b) -> {
          breakpoints.put(breakpoint, b.id);
          getSession().updateBreakpointPresentation(breakpoint, AllIcons.Debugger.Db_set_breakpoint, null);
        })
        .onError(t -> {
          String message = t == null ? null : t.getMessage();
          // A "could not find file <path>" error for this exact path is shown as missing debug
          // information instead.
          if (message != null && message.equals("could not find file " + path)) {
            message = "executable doesn't contain debug information for " + path;
          }
          getSession().updateBreakpointPresentation(breakpoint, AllIcons.Debugger.Db_invalid_breakpoint, message);
        });
    }
  }
}
