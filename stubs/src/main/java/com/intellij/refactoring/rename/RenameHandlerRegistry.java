// Host stand-in (stubs/): picks the registered rename handler for a data context.
package com.intellij.refactoring.rename;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameHandlerRegistry {
  @NotNull public static RenameHandlerRegistry getInstance() { return ApplicationManager.getApplication().getService(RenameHandlerRegistry.class); }

  /** The first renameHandler of plugin.xml available on the context; null when none is, and the host's rename applies. */
  @Nullable public RenameHandler getRenameHandler(@NotNull DataContext dataContext) {
    for (RenameHandler handler : PluginManagerCore.<RenameHandler>getExtensions("com.intellij.renameHandler")) {
      if (handler.isAvailableOnDataContext(dataContext)) return handler;
    }
    return null;
  }
}
