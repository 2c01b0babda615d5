/*
 * Logs counter events under the project-model migration group, with one static method per event
 * id: module, jdk.type, go.path, go.sdk and sdk.reference.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;

public class GoProjectModelMigrationUsageCollector {
  private static final String GROUP_ID = "go.project.model.migration";

  /**
   * None of these take a project, and each call records exactly one occurrence of its event.
   */
  public static void triggerModule() {
    FUCounterUsageLogger.getInstance().logEvent(GROUP_ID, "module");
  }

  public static void triggerJdkType() {
    FUCounterUsageLogger.getInstance().logEvent(GROUP_ID, "jdk.type");
  }

  public static void triggerGoPath() {
    FUCounterUsageLogger.getInstance().logEvent(GROUP_ID, "go.path");
  }

  public static void triggerGoSdk() {
    FUCounterUsageLogger.getInstance().logEvent(GROUP_ID, "go.sdk");
  }

  public static void triggerSdkReference() {
    FUCounterUsageLogger.getInstance().logEvent(GROUP_ID, "sdk.reference");
  }
}
