// Host stand-in (stubs/): a balloon notification; headless, notify() prints it with its actions.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Notification {
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final List<AnAction> myActions = new ArrayList<>();
  private final List<Runnable> myWhenExpired = new ArrayList<>();
  private boolean myExpired;

  /**
   * The group id is dropped and there is no getGroupId, unlike IntelliJ's Notification, which
   * keeps it.
   */
  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    myTitle = title;
    myContent = content;
    myType = type;
  }

  @NotNull public String getTitle() { return myTitle; }
  @NotNull public String getContent() { return myContent; }
  @NotNull public NotificationType getType() { return myType; }
  @NotNull public List<AnAction> getActions() { return myActions; }
  public boolean isExpired() { return myExpired; }

  @NotNull public Notification addAction(@NotNull AnAction action) {
    myActions.add(action);
    return this;
  }

  @NotNull public Notification whenExpired(@NotNull Runnable runnable) {
    myWhenExpired.add(runnable);
    return this;
  }

  public void expire() {
    if (myExpired) return;
    myExpired = true;
    myWhenExpired.forEach(Runnable::run);
  }

  public void notify(@Nullable Project project) { Notifications.Bus.notify(this, project); }
}
