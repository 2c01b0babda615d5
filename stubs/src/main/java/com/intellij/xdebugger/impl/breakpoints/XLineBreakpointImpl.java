// Host stand-in (stubs/): a line breakpoint kept by the breakpoint manager.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLineBreakpointImpl<P extends XBreakpointProperties> extends XBreakpointBase<P> implements XLineBreakpoint<P> {
  private final String myFileUrl;
  private final int myLine;

  public XLineBreakpointImpl(@NotNull XLineBreakpointType<P> type, @NotNull String fileUrl, int line, @Nullable P properties) {
    super(type, properties);
    myFileUrl = fileUrl;
    myLine = line;
  }

  @Override public int getLine() { return myLine; }
  @NotNull @Override public String getFileUrl() { return myFileUrl; }

  @Nullable
  @Override
  public XSourcePosition getSourcePosition() {
    // Turns the URL into a local path, so only files on the local file system yield a position.
    // The IDE looks the URL up through its virtual file manager.
    return XDebuggerUtil.getInstance().createPosition(LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(myFileUrl)), myLine);
  }

  @Override public String toString() { return myFileUrl.substring(myFileUrl.lastIndexOf('/') + 1) + ":" + (myLine + 1); }
}
