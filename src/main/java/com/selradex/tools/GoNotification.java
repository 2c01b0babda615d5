/*
 * A notification tagged with a kind string. Notifications that a project already holds can be
 * found again by kind, either all of them or the first that matches any of several kinds.
 */
package com.selradex.tools;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoNotification extends Notification {
  @NotNull private final String myKind;

  public GoNotification(@NotNull String kind,
                        @NotNull NotificationGroup group,
                        @NotNull String title,
                        @NotNull String content,
                        @NotNull NotificationType type) {
    // Only the group's display id is passed to the superclass; the group object itself is not
    // kept.
    super(group.getDisplayId(), title, content, type);
    myKind = kind;
  }

  @NotNull
  public String getKind() {
    return myKind;
  }

  @Nullable
  public static GoNotification find(@NotNull Project project, @NotNull String... kinds) {
    // Returns the first live notification whose kind equals any of the given kinds, or null; with
    // no kinds given, nothing matches.
    return ContainerUtil.find(findAll(project), notification -> ArrayUtil.contains(notification.getKind(), kinds));
  }

  @NotNull
  public static List<GoNotification> findAll(@NotNull Project project) {
    // Asks the notification manager for the project's current GoNotification instances and wraps
    // the array as a fixed-size list.
    return Arrays.asList(NotificationsManager.getNotificationsManager().getNotificationsOfType(GoNotification.class, project));
  }

  @Override
  public String toString() {
    return String.format("GoNotification[%s]", myKind);
  }
}
