// Host stand-in (stubs/): computes the usage metrics of a project, reported under a group.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.Set;

public abstract class ProjectUsagesCollector {
  @NotNull public abstract String getGroupId();

  public int getVersion() { return 1; }

  @NotNull public abstract CancellablePromise<? extends Set<MetricEvent>> getMetrics(@NotNull Project project, @NotNull ProgressIndicator indicator);
}
