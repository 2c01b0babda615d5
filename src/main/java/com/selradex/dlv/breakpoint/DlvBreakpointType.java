/*
 * Defines the Go line breakpoint kind under a fixed id and title, allowing breakpoints only in
 * files with the Go extension and giving each one an empty properties object.
 */
package com.selradex.dlv.breakpoint;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.selradex.GoFileType;
import org.jetbrains.annotations.NotNull;

/**
 * Line breakpoints in Go files, set through Delve.
 */
public class DlvBreakpointType extends XLineBreakpointType<DlvBreakpointProperties> {
  public static final String ID = "DlvLineBreakpoint";

  public DlvBreakpointType() {
    super(ID, "Go Line Breakpoints");
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    // The line is never checked, so blank or comment lines accept breakpoints too; a file without
    // an extension yields null here and is refused.
    return GoFileType.INSTANCE.getDefaultExtension().equals(file.getExtension());
  }

  @NotNull
  @Override
  public DlvBreakpointProperties createBreakpointProperties(@NotNull VirtualFile file, int line) {
    return new DlvBreakpointProperties();
  }
}
