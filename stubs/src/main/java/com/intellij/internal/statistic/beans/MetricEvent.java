// Host stand-in (stubs/): one metric a collector reports: an event id and its data.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * Has no getter for its event id, unlike the platform's getEventId.
 */
public class MetricEvent {
  private final String myEventId;
  private final FeatureUsageData myData;

  public MetricEvent(@NotNull String eventId, @NotNull FeatureUsageData data) {
    myEventId = eventId;
    myData = data;
  }

  @NotNull public FeatureUsageData getData() { return myData; }

  @Override public boolean equals(Object o) {
    return o instanceof MetricEvent && myEventId.equals(((MetricEvent)o).myEventId) && myData.equals(((MetricEvent)o).myData);
  }
  @Override public int hashCode() { return Objects.hash(myEventId, myData); }
  @Override public String toString() { return myEventId + " " + myData; }
}
