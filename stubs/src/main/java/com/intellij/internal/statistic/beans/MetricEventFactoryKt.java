// Host stand-in (stubs/): makes metric events.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

/**
 * Lacks the platform's other newMetric overloads.
 */
public final class MetricEventFactoryKt {
  private MetricEventFactoryKt() {}

  @NotNull public static MetricEvent newMetric(@NotNull String eventId, @NotNull FeatureUsageData data) { return new MetricEvent(eventId, data); }
}
