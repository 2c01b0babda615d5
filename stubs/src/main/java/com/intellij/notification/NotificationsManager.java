// Host stand-in (stubs/): the notifications shown and not yet expired.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationsManager {
  private static final NotificationsManager INSTANCE = new NotificationsManager();

  /**
   * One static instance here, while the IDE's instance is an application service.
   */
  @NotNull public static NotificationsManager getNotificationsManager() { return INSTANCE; }

  /** Those of the class shown for the project (all projects when null). */
  @SuppressWarnings("unchecked")
  public <T extends Notification> T @NotNull [] getNotificationsOfType(@NotNull Class<T> type, @Nullable Project project) {
    List<T> result = new ArrayList<>();
    synchronized (Notifications.Bus.SHOWN) {
      for (Map.Entry<Notification, Project> shown : Notifications.Bus.SHOWN) {
        Notification notification = shown.getKey();
        if (type.isInstance(notification) && !notification.isExpired() && (project == null || project == shown.getValue())) {
          result.add(type.cast(notification));
        }
      }
    }
    return result.toArray((T[])Array.newInstance(type, 0));
  }
}
