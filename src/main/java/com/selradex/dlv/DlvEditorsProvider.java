/*
 * Gives the debugger's expression editors the Go file type, so conditions, log expressions and
 * watches are edited as Go source.
 */
package com.selradex.dlv;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.selradex.GoFileType;
import org.jetbrains.annotations.NotNull;

/**
 * Debugger expressions (conditions, log expressions, watches) are Go.
 */
public class DlvEditorsProvider extends XDebuggerEditorsProvider {
  @NotNull
  @Override
  public FileType getFileType() {
    return GoFileType.INSTANCE;
  }
}
