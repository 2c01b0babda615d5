/*
 * Logs three counter events about the find-usages notification: when it is shown, when its options
 * are shown, and when it is disabled.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;

public class GoFindUsagesNotificationUsageCollector {

  private static final String GROUP_ID = "go.find.usages.notification";

  public static void triggerShown() {
    // No project is passed here, so these events are not tied to any one project.
    FUCounterUsageLogger.getInstance().logEvent(
      GROUP_ID,
      "shown"
    );
  }

  public static void triggerOptionsShown() {
    FUCounterUsageLogger.getInstance().logEvent(
      GROUP_ID,
      "options.shown"
    );
  }

  public static void triggerDisabled() {
    FUCounterUsageLogger.getInstance().logEvent(
      GROUP_ID,
      "disabled"
    );
  }
}
