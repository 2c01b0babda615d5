/*
 * Reports inspection problems to a statistics collector, once per file and message kind within a
 * time window. Each call derives a metric id from the unformatted template and appends it to an
 * optional report file. It then reports the id only if the file path and id pair is new to the
 * shared cache.
 */
package com.selradex.inspections.core;

import com.selradex.statistics.errors.GoProgrammingErrorsStatisticsCollector;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class GoInspectionStatisticsReporter {
  /**
   * Holds at most 500 file and metric pairs for an hour after insertion, so an evicted or expired
   * pair gets reported again.
   */
  private static final Cache<Pair<String, String>, Boolean> ourAlreadyReportedStats =
    CacheBuilder.newBuilder().maximumSize(500).expireAfterWrite(1, TimeUnit.HOURS).build();
  private static final Object ourReportStatsLock = new Object();

  private static final Logger LOG = Logger.getInstance(GoInspectionStatisticsReporter.class);

  private static final String REPORTS_FILE_PATH = "inspectionReportsFilePath";

  public static void collectStatistics(@NotNull Project project, @NotNull PsiFile file, @NotNull GoInspectionMessage message) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) {
      return;
    }
    String path = virtualFile.getPath();
    String metricID = getMetricID(message);
    // Runs before the duplicate check, so the report file gets every occurrence.
    saveReport(metricID);
    // putIfAbsent is atomic, so of concurrent callers with the same pair only the one that inserts
    // it sees null and reports.
    Boolean alreadyReported = ourAlreadyReportedStats.asMap().putIfAbsent(Pair.create(path, metricID), Boolean.TRUE);
    if (Boolean.TRUE.equals(alreadyReported)) {
      return;
    }
    synchronized (ourReportStatsLock) {
      GoProgrammingErrorsStatisticsCollector.reportInspectionProblem(project, metricID);
    }
  }

  @NotNull
  private static String getMetricID(@NotNull GoInspectionMessage message) {
    String template = message.getTemplate();
    String decapitalized = StringUtil.decapitalize(template);
    // Example: "Unused variable %s #loc" becomes "unused variable %s #loc", then "unused variable
    // %s", and the next line yields "unused.variable.%s".
    String trimmed = StringUtil.trim(StringUtil.trimEnd(decapitalized, "#loc"));
    return trimmed.replaceAll("\\s+", ".");
  }

  private static void saveReport(@NotNull String metricID) {
    String reportsFile = System.getProperty(REPORTS_FILE_PATH);
    if (StringUtil.isNotEmpty(reportsFile)) {
      try {
        FileUtil.appendToFile(new File(reportsFile), metricID + "\n");
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }
  }
}
