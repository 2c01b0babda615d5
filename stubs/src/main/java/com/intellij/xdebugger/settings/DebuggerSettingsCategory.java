// Host stand-in (stubs/): the pages of the debugger settings.
package com.intellij.xdebugger.settings;

public enum DebuggerSettingsCategory {
  ROOT, GENERAL, DATA_VIEWS, STEPPING, HOTSWAP
}
