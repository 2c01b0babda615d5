// Host stand-in (stubs/): gives the debugger settings pages of a plug-in (registered as
// xdebugger.configurableProvider).
package com.intellij.xdebugger.settings;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

public abstract class DebuggerConfigurableProvider {
  @NotNull
  public Collection<? extends Configurable> getConfigurables(@NotNull DebuggerSettingsCategory category) {
    return Collections.emptyList();
  }
}
