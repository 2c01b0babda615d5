// Host stand-in (stubs/): a thread's stack of frames; the top frame is known at once, the rest on demand.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class XExecutionStack {
  private final String myDisplayName;

  protected XExecutionStack(@NotNull String displayName) { myDisplayName = displayName; }

  @NotNull public final String getDisplayName() { return myDisplayName; }

  @Nullable public abstract XStackFrame getTopFrame();

  /** Adds the frames from firstFrameIndex on (1 when the top frame is already shown). */
  public abstract void computeStackFrames(int firstFrameIndex, @NotNull XStackFrameContainer container);

  public interface XStackFrameContainer {
    void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(@NotNull String errorMessage);
  }
}
