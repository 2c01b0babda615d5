// Host stand-in (stubs/): an action offered in a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public abstract class NotificationAction extends AnAction {
  protected NotificationAction(String text) { super(text); }

  public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);

  /**
   * Throws here, while IntelliJ's final version takes the notification from the event and calls
   * the two-argument form.
   */
  @Override public void actionPerformed(@NotNull AnActionEvent e) {
    throw new UnsupportedOperationException("A notification action runs with its notification");
  }

  @NotNull public static NotificationAction createSimple(@NotNull String text, @NotNull Runnable action) {
    return new NotificationAction(text) {
      @Override public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) { action.run(); }
    };
  }
}
