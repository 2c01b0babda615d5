/*
 * Records two debugger counter events for a project through the platform's feature-usage logger
 * under one shared group id: one for an ordinary debug run and one for attaching to a local
 * process.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoDebuggerUsageCollector {

  private static final String GROUP_ID = "go.debugger.usages.trigger";

  public static void triggerUsualRun(@NotNull Project project) {
    FUCounterUsageLogger.getInstance().logEvent(
      project,
      GROUP_ID,
      "debugger.used"
    );
  }

  public static void triggerLocalAttach(@NotNull Project project) {
    FUCounterUsageLogger.getInstance().logEvent(
      project,
      GROUP_ID,
      "local.attach.used"
    );
  }
}
