// Host stand-in (stubs/): logs counter events of the groups registered in plugin.xml
// (statistics.counterUsagesCollector groupId) and of the host's own groups. They are recorded and
// printed to stderr; nothing is sent anywhere. Events of other groups are dropped.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FUCounterUsageLogger {
  private static final Set<String> HOST_GROUPS = Set.of("file.types.usage");
  private final List<String> myEvents = Collections.synchronizedList(new ArrayList<>());

  @NotNull public static FUCounterUsageLogger getInstance() { return ApplicationManager.getApplication().getService(FUCounterUsageLogger.class); }

  public void logEvent(@NotNull String groupId, @NotNull String eventId) { logEvent(null, groupId, eventId); }

  public void logEvent(@Nullable Project project, @NotNull String groupId, @NotNull String eventId) {
    logEvent(project, groupId, eventId, new FeatureUsageData());
  }

  public void logEvent(@Nullable Project project, @NotNull String groupId, @NotNull String eventId, @NotNull FeatureUsageData data) {
    if (!isRegistered(groupId)) {
      System.err.println("[statistics] dropped: group " + groupId + " is not registered");
      return;
    }
    String event = groupId + " " + eventId + (data.getData().isEmpty() ? "" : " " + data);
    myEvents.add(event);
    System.err.println("[statistics] " + event);
  }

  private static boolean isRegistered(@NotNull String groupId) {
    return HOST_GROUPS.contains(groupId) || PluginManagerCore.getBeans("com.intellij.statistics.counterUsagesCollector").stream()
      .anyMatch(bean -> groupId.equals(bean.getAttribute("groupId")));
  }

  /** The events logged so far, as "group event {data}". */
  @NotNull public List<String> getEvents() { return new ArrayList<>(myEvents); }
}
