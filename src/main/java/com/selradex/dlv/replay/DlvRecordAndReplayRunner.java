package com.selradex.dlv.replay;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.DebuggableRunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.DebuggableRunConfiguration;

import java.net.InetSocketAddress;

/**
 * Records the program with Mozilla rr under Delve (its run state adds --backend=rr for this executor) and
 * debugs the recording, in which Delve can also run backwards. rr runs on Linux only.
 */
public class DlvRecordAndReplayRunner extends AsyncProgramRunner<RunnerSettings> {
  public static final String EXECUTOR_ID = "DlvRecordAndDebug";

  @NotNull
  @Override
  public String getRunnerId() {
    return "DlvRecordAndReplayRunner";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return EXECUTOR_ID.equals(executorId) && SystemInfo.isLinux && profile instanceof DebuggableRunConfiguration &&
           ((DebuggableRunConfiguration)profile).canRun(executorId, profile);
  }

  /** Delve starts recording on the debug address; the session starts once it is up. */
  @NotNull
  @Override
  protected Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException {
    FileDocumentManager.getInstance().saveAllDocuments();
    DebuggableRunConfiguration configuration = (DebuggableRunConfiguration)environment.getRunProfile();
    InetSocketAddress address = configuration.computeDebugAddress(state);
    return ((DebuggableRunProfileState)state).execute(address.getPort()).thenAsync(result -> {
      XDebugProcessStarter starter = new XDebugProcessStarter() {
        @NotNull
        @Override
        public XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
          return configuration.createDebugProcess(address, session, result, environment);
        }
      };
      try {
        return Promises.resolvedPromise(XDebuggerManager.getInstance(environment.getProject()).startSession(environment, starter)
                                          .getRunContentDescriptor());
      }
      catch (ExecutionException e) {
        return Promises.rejectedPromise(e);
      }
    });
  }
}
