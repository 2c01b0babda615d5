// Host stand-in (stubs/): makes source positions and finds the registered breakpoint types.
package com.intellij.xdebugger;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.impl.XSourcePositionImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();
  private final Map<Class<?>, XBreakpointType<?, ?>> myUnregisteredTypes = new ConcurrentHashMap<>();

  public static XDebuggerUtil getInstance() { return INSTANCE; }

  @Nullable
  public XSourcePosition createPosition(@Nullable VirtualFile file, int line) {
    return file != null && line >= 0 ? new XSourcePositionImpl(file, line) : null;
  }

  /**
   * The type registered in plugin.xml (xdebugger.breakpointType); an unregistered type is made once from
   * its class.
   */
  @NotNull
  public <T extends XBreakpointType<?, ?>> T findBreakpointType(@NotNull Class<T> typeClass) {
    for (Object type : PluginManagerCore.getExtensions("com.intellij.xdebugger.breakpointType")) {
      if (typeClass.isInstance(type)) return typeClass.cast(type);
    }
    return typeClass.cast(myUnregisteredTypes.computeIfAbsent(typeClass, c -> {
      try {
        return typeClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + typeClass.getName(), e);
      }
    }));
  }
}
