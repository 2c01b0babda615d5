package com.selradex.statistics.errors;

import com.intellij.internal.statistic.eventLog.StatisticsEventEscaper;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Counts the programming errors Go code shows: each problem an inspection reports, by its metric id.
 */
public final class GoProgrammingErrorsStatisticsCollector {
  private static final String GROUP_ID = "go.programming.errors";

  private GoProgrammingErrorsStatisticsCollector() {
  }

  public static void reportInspectionProblem(@NotNull Project project, @NotNull String metricId) {
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "inspection." + StatisticsEventEscaper.escape(metricId));
  }
}
