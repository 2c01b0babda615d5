package com.selradex.statistics.errors;

import com.intellij.internal.statistic.eventLog.StatisticsEventEscaper;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Counts the programming errors Go code shows: each problem an inspection reports, by its metric
 * id. Only the ids of the whitelist are logged, so no text of the user's code is.
 */
public final class GoProgrammingErrorsStatisticsCollector {
  private static final String GROUP_ID = "go.programming.errors";
  private static boolean ourWhiteListsLoaded;

  private GoProgrammingErrorsStatisticsCollector() {
  }

  public static void reportInspectionProblem(@NotNull Project project, @NotNull String metricId) {
    String id = StatisticsEventEscaper.escape(metricId);
    if (whiteLists().getInspectionProblemsSet().contains(id)) {
      FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "inspection." + id);
    }
  }

  /** The white lists service, its lists loaded on first use. */
  @NotNull
  public static synchronized GoStatisticsWhiteListsService whiteLists() {
    GoStatisticsWhiteListsService service = GoStatisticsWhiteListsService.getInstance();
    if (!ourWhiteListsLoaded) {
      service.init();
      ourWhiteListsLoaded = true;
    }
    return service;
  }
}
