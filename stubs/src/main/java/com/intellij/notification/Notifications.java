// Host stand-in (stubs/): shows notifications: prints them, and keeps them for the project.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface Notifications {
  final class Bus {
    static final List<Notification> SHOWN = new ArrayList<>();

    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      SHOWN.add(notification);
      StringBuilder line = new StringBuilder("[" + notification.getType() + "] ");
      if (!notification.getTitle().isEmpty()) line.append(notification.getTitle()).append(": ");
      line.append(notification.getContent());
      List<String> actions = new ArrayList<>();
      for (AnAction action : notification.getActions()) actions.add(action.getTemplateText());
      if (!actions.isEmpty()) line.append(" [actions: ").append(String.join(", ", actions)).append("]");
      System.out.println(line);
    }
  }
}
