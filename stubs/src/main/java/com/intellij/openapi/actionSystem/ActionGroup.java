// Host stand-in (stubs/): an action holding child actions (a menu or popup).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionGroup extends AnAction {
  protected ActionGroup(@Nullable String shortName, boolean popup) {
    super(shortName);
  }

  public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  /** A group is not performed itself: the host offers its children. */
  @Override public void actionPerformed(@NotNull AnActionEvent e) {}
}
