// Host stand-in (stubs/): an action with an on/off state; performing it flips the state.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class ToggleAction extends AnAction {
  protected ToggleAction(String text) { super(text); }

  public abstract boolean isSelected(@NotNull AnActionEvent e);

  public abstract void setSelected(@NotNull AnActionEvent e, boolean state);

  @Override public void actionPerformed(@NotNull AnActionEvent e) { setSelected(e, !isSelected(e)); }
}
