// Host stand-in (stubs/): a group of notifications, by id, shown one way; it makes its notifications.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationGroup {
  private final String myDisplayId;

  /** Headless every notification is printed, so the display type is not kept. */
  public NotificationGroup(@NotNull String displayId, @NotNull NotificationDisplayType displayType, boolean logByDefault) {
    myDisplayId = displayId;
  }

  @NotNull public static NotificationGroup balloonGroup(@NotNull String displayId) {
    return new NotificationGroup(displayId, NotificationDisplayType.BALLOON, true);
  }

  @NotNull public String getDisplayId() { return myDisplayId; }

  /** A subtitle is shown after the title. */
  @NotNull public Notification createNotification(@NotNull String title, @Nullable String subtitle, @Nullable String content,
                                                  @NotNull NotificationType type) {
    String fullTitle = subtitle == null || subtitle.isEmpty() ? title : title + " (" + subtitle + ")";
    return new Notification(myDisplayId, fullTitle, content == null ? "" : content, type);
  }

  /** The listener hears the links of the content, which the headless host does not show as links. */
  @NotNull public Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type,
                                                  @Nullable NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type);
  }

  @NotNull public Notification createNotification(@NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, "", content, type);
  }
}
