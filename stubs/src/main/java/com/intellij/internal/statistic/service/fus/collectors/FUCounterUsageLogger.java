// Host stand-in (stubs/): logs counter events. They are recorded and printed to stderr; nothing is
// sent anywhere.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FUCounterUsageLogger {
  private final List<String> myEvents = Collections.synchronizedList(new ArrayList<>());

  @NotNull public static FUCounterUsageLogger getInstance() { return ApplicationManager.getApplication().getService(FUCounterUsageLogger.class); }

  public void logEvent(@NotNull String groupId, @NotNull String eventId) { logEvent(null, groupId, eventId); }

  public void logEvent(@Nullable Project project, @NotNull String groupId, @NotNull String eventId) {
    String event = groupId + " " + eventId;
    myEvents.add(event);
    System.err.println("[statistics] " + event);
  }

  /** The events logged so far, as "group event". */
  @NotNull public List<String> getEvents() { return new ArrayList<>(myEvents); }
}
