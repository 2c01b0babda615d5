/*
 * Builds the stopped program's execution stacks from Delve's goroutine list or from its thread
 * list, one stack per entry, named after the goroutine or thread. The entry whose id matches the
 * current one becomes the active stack, and only it gets the stop error and the current flag. Each
 * stack holds a ready top frame built from the entry's position. Deeper frames are fetched on
 * demand from the debug process's stacktrace, scoped by DlvStackFrame.scopeGoroutineId, so a
 * thread that runs no goroutine and is not current lists none.
 */
package com.selradex.dlv;

import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.selradex.dlv.protocol.DlvApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stopped program: one execution stack per goroutine, or per OS thread in the threads view. The
 * stack of the current goroutine (thread) is the active one; its top frame is where the program stopped
 * and carries the error Delve stopped on, if any.
 */
public class DlvSuspendContext extends XSuspendContext {
  private final List<XExecutionStack> myStacks = new ArrayList<>();
  /**
   * Stays null when no entry matches the current id, as with an empty list; if several match, the
   * last one wins.
   */
  private XExecutionStack myActiveStack;

  public DlvSuspendContext(@NotNull DlvDebugProcess process, long currentGoroutineId, @NotNull List<DlvApi.Goroutine> goroutines,
                           @Nullable String error) {
    for (DlvApi.Goroutine goroutine : goroutines) {
      boolean current = goroutine.id == currentGoroutineId;
      // Appends the function name, as in "Goroutine 7 main.worker"; without one the name is just
      // "Goroutine 7".
      String function = goroutine.currentLoc != null && goroutine.currentLoc.function != null ? " " + goroutine.currentLoc.function.name : "";
      add(new DlvExecutionStack(process, "Goroutine " + goroutine.id + function, goroutine.id, goroutine.currentLoc, current ? error : null,
                                current), current);
    }
  }

  public DlvSuspendContext(@NotNull DlvDebugProcess process, int currentThreadId, @NotNull List<DlvApi.Thread> threads, @Nullable String error) {
    for (DlvApi.Thread thread : threads) {
      boolean current = thread.id == currentThreadId;
      // Threads carry their file, line and function directly, so a Location is assembled for the
      // top frame.
      DlvApi.Location location = new DlvApi.Location();
      location.file = thread.file;
      location.line = thread.line;
      location.function = thread.function;
      // goroutineID 0 marks a thread that runs no goroutine; it gets no suffix and 0 is passed on.
      String goroutine = thread.goroutineID != 0 ? " (goroutine " + thread.goroutineID + ")" : "";
      add(new DlvExecutionStack(process, "Thread " + thread.id + goroutine, thread.goroutineID, location, current ? error : null, current),
          current);
    }
  }

  private void add(@NotNull XExecutionStack stack, boolean active) {
    myStacks.add(stack);
    if (active) myActiveStack = stack;
  }

  @Nullable
  @Override
  public XExecutionStack getActiveExecutionStack() {
    return myActiveStack;
  }

  @Override
  public XExecutionStack @NotNull [] getExecutionStacks() {
    // Copies the list into a fresh array on every call.
    return myStacks.toArray(new XExecutionStack[0]);
  }

  /**
   * The frames of a goroutine (of the goroutine a thread runs); a thread without one has only its own
   * position.
   */
  private static final class DlvExecutionStack extends XExecutionStack {
    private final DlvDebugProcess myProcess;
    private final long myGoroutineId;
    private final boolean myCurrent;
    private final DlvStackFrame myTopFrame;

    DlvExecutionStack(@NotNull DlvDebugProcess process, @NotNull String name, long goroutineId, @Nullable DlvApi.Location top,
                      @Nullable String error, boolean current) {
      super(name);
      myProcess = process;
      myGoroutineId = goroutineId;
      myCurrent = current;
      // The top frame is index 0; without a location the stack has no top frame.
      myTopFrame = top != null ? new DlvStackFrame(process, top, goroutineId, 0, error, current) : null;
    }

    @Nullable
    @Override
    public XStackFrame getTopFrame() {
      return myTopFrame;
    }

    @Override
    public void computeStackFrames(int firstFrameIndex, @NotNull XStackFrameContainer container) {
      long stackId = DlvStackFrame.scopeGoroutineId(myGoroutineId, myCurrent);
      // 0 means neither a goroutine nor the current thread, so there is nothing Delve can list and
      // the stack ends empty at once.
      if (stackId == 0) {
        container.addStackFrames(Collections.emptyList(), true);
        return;
      }
      myProcess.getStacktrace(stackId)
        .onSuccess(frames -> {
          List<XStackFrame> all = frames != null ? frames : Collections.emptyList();
          // Frames before firstFrameIndex are skipped, and min keeps subList in range; index 5
          // with 3 frames yields an empty list.
          container.addStackFrames(all.subList(Math.min(firstFrameIndex, all.size()), all.size()), true);
        })
        .onError(t -> container.errorOccurred(String.valueOf(t.getMessage())));
    }
  }
}
