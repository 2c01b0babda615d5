package com.selradex.dlv.replay;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.util.SystemInfo;
import com.selradex.execution.DebuggableProgramRunner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.DebuggableRunConfiguration;

/**
 * Records the program with Mozilla rr under Delve (its run state adds --backend=rr for this executor) and
 * debugs the recording, in which Delve can also run backwards. rr runs on Linux only.
 */
public class DlvRecordAndReplayRunner extends DebuggableProgramRunner {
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
}
