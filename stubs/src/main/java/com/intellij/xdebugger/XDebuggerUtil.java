// Host stand-in (stubs/): makes source positions and finds the registered breakpoint types.
package com.intellij.xdebugger;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.impl.XSourcePositionImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  /**
   * Returns one instance made when this stub class loads, so no running application is needed,
   * unlike IntelliJ's XDebuggerUtil.getInstance, which fetches an application service.
   */
  public static XDebuggerUtil getInstance() { return INSTANCE; }

  @Nullable
  public XSourcePosition createPosition(@Nullable VirtualFile file, int line) {
    return file != null && line >= 0 ? new XSourcePositionImpl(file, line) : null;
  }

  /** The type registered in plugin.xml (xdebugger.breakpointType). */
  @NotNull
  public <T extends XBreakpointType<?, ?>> T findBreakpointType(@NotNull Class<T> typeClass) {
    T type = ContainerUtil.findInstance(PluginManagerCore.getExtensions("com.intellij.xdebugger.breakpointType"), typeClass);
    if (type != null) return type;
    throw new IllegalStateException(typeClass.getName() + " is not registered as an xdebugger.breakpointType");
  }
}
