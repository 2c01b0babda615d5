// Host stand-in (stubs/): shows notifications: prints them, and keeps them for the project.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface Notifications {
  final class Bus {
    /** Each notification shown, with its project. */
    static final List<Map.Entry<Notification, Project>> SHOWN = Collections.synchronizedList(new ArrayList<>());

    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      SHOWN.add(new AbstractMap.SimpleImmutableEntry<>(notification, project));
      StringBuilder line = new StringBuilder("[" + notification.getType() + "] ");
      line.append(notification.getTitle());
      if (!notification.getTitle().isEmpty() && !notification.getContent().isEmpty()) line.append(": ");
      line.append(notification.getContent());
      List<String> actions = new ArrayList<>();
      for (AnAction action : notification.getActions()) actions.add(action.getTemplateText());
      if (!actions.isEmpty()) line.append(" [actions: ").append(String.join(", ", actions)).append("]");
      // Nothing is published on the message bus, so subscribers to Notifications.TOPIC hear
      // nothing, unlike IntelliJ.
      System.out.println(line);
    }
  }
}
