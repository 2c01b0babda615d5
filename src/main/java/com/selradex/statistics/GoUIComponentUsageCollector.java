/*
 * Records one counter event for a project on each call to triggerQuickSettings, marking use of the
 * quick-settings UI component.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoUIComponentUsageCollector {

  private static final String GROUP_ID = "go.ui.component.usages.trigger";

  public static void triggerQuickSettings(@NotNull Project project) {
    FUCounterUsageLogger.getInstance().logEvent(
      project,
      GROUP_ID,
      "invoke.quick.settings"
    );
  }
}
