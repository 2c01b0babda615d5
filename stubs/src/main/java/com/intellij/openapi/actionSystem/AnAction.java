// Host stand-in (stubs/): a user action with a text and a shortcut set.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
  private String myText;
  private ShortcutSet myShortcutSet = () -> new Shortcut[0];

  protected AnAction() {}
  protected AnAction(String text) { myText = text; }

  public String getTemplateText() { return myText; }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  public void update(@NotNull AnActionEvent e) {}

  @NotNull public final ShortcutSet getShortcutSet() { return myShortcutSet; }
  public final void setShortcutSet(@NotNull ShortcutSet shortcutSet) { myShortcutSet = shortcutSet; }
}
