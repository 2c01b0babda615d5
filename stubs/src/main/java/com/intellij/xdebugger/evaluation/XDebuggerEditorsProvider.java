// Host stand-in (stubs/): the language in which the user types debugger expressions.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public abstract class XDebuggerEditorsProvider {
  @NotNull public abstract FileType getFileType();
}
