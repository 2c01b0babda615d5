package com.selradex.dlv;

import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.module.Module;
import com.intellij.xdebugger.XDebugSession;
import com.selradex.dlv.protocol.DlvApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DlvUtil {
  private DlvUtil() {}

  @Nullable
  public static DlvApi.Variable getByName(@Nullable DlvApi.Variable[] variables, @NotNull String name) {
    if (variables == null) return null;
    for (DlvApi.Variable variable : variables) {
      if (name.equals(variable.name)) return variable;
    }
    return null;
  }

  /**
   * The bytes of a byte slice or array ([]uint8, [16]uint8, net.IP …); null unless all of them are loaded
   * and readable.
   */
  public static byte @Nullable [] readBytes(@NotNull DlvApi.Variable var) {
    if (!var.isSlice() && !var.isArray() || var.children.length != var.len) return null;
    byte[] bytes = new byte[var.children.length];
    for (int i = 0; i < bytes.length; i++) {
      try {
        int value = Integer.parseInt(var.children[i].value);
        if (value < 0 || value > 255) return null;
        bytes[i] = (byte)value;
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    return bytes;
  }

  /** The module of the run configuration the session debugs; null for a session without one. */
  @Nullable
  public static Module getModule(@NotNull XDebugSession session) {
    RunProfile profile = session.getRunProfile();
    return profile instanceof ModuleBasedConfiguration ? ((ModuleBasedConfiguration<?>)profile).getConfigurationModule().getModule() : null;
  }
}
