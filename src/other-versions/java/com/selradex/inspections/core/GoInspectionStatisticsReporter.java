/*
 * Sends inspection problems to the programming-errors statistics collector, at most once per file
 * path and message template while that pair stays cached. Each call for a file with a virtual file
 * also appends the template to a file named by a system property. Collector calls are serialized
 * under one shared lock.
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
   * Holds at most 500 pairs, each dropped an hour after insertion, after which that pair can be
   * reported again.
   */
  private static final Cache<Pair<String, String>, Boolean> ourAlreadyReportedStats =
    CacheBuilder.newBuilder()
      .maximumSize(500)
      .expireAfterWrite(1, TimeUnit.HOURS)
      .build();
  private static final Object ourReportStatsLock = new Object();
  private static final Logger LOG = Logger.getInstance(GoInspectionStatisticsReporter.class);

  // System property naming a file to which every reported metric ID is appended
  private static final String REPORTS_FILE_PATH = "inspectionReportsFilePath";

  public static void collectStatistics(@NotNull Project project, @NotNull PsiFile file, @NotNull GoInspectionMessage message) {
    VirtualFile virtualFile = file.getVirtualFile();
    // A file with no virtual file is neither written to the reports file nor counted.
    if (virtualFile == null) return;
    String path = virtualFile.getPath();
    String metricID = message.getTemplate();
    // Runs before the cache check, so repeated pairs are still written to the reports file.
    saveReport(metricID);
    // each (file, message) pair is reported only once while it stays in the cache
    Boolean alreadyReported = ourAlreadyReportedStats.asMap().putIfAbsent(Pair.create(path, metricID), Boolean.TRUE);
    if (Boolean.TRUE.equals(alreadyReported)) return;
    synchronized (ourReportStatsLock) {
      GoProgrammingErrorsStatisticsCollector.reportInspectionProblem(project, metricID);
    }
  }

  private static void saveReport(@NotNull String metricID) {
    String reportsFile = System.getProperty(REPORTS_FILE_PATH);

    // An unset or empty property writes nothing, and a write failure is logged rather than thrown.
    if (StringUtil.isNotEmpty(reportsFile)) {
      try {
        FileUtil.appendToFile(new File(reportsFile), metricID + "\n");
      }
      catch (IOException exception) {
        LOG.error(exception);
      }
    }
  }
}
