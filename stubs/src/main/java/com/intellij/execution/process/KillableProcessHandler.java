// Host stand-in (stubs/): a process handler that ends its process softly: destroyProcess sends
// SIGINT, so the program can clean up; a process still alive after a grace period, or one given to
// killProcess, is killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

public class KillableProcessHandler extends OSProcessHandler {
  private static final int SIGINT = 2;
  private static final long KILL_GRACE_SECONDS = 5;

  public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /** Chooses the soft kill through WinP on Windows; the stand-in runs on Unix, where the soft kill is SIGINT. */
  public void setShouldKillProcessSoftlyWithWinP(boolean shouldKillProcessSoftlyWithWinP) {}

  @Override
  protected void destroyProcessImpl() {
    if (!myProcess.isAlive()) return;
    if (UnixProcessManager.sendSignal(UnixProcessManager.getProcessId(myProcess), SIGINT) != 0) {
      myProcess.destroy();
    }
    myProcess.onExit().completeOnTimeout(null, KILL_GRACE_SECONDS, TimeUnit.SECONDS).thenRun(this::killProcess);
  }

  /** Kills the process at once (SIGKILL). */
  public void killProcess() {
    if (myProcess.isAlive()) myProcess.destroyForcibly();
  }
}
