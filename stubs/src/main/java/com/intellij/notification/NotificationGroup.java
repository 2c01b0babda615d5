// Host stand-in (stubs/): a group of notifications that makes them.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;

public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(@NotNull String displayId) { myDisplayId = displayId; }

  @NotNull
  public Notification createNotification(@NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, "", content, type);
  }
}
