// Host stand-in (stubs/): the named values that go with a usage event or metric.
package com.intellij.internal.statistic.eventLog;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes only string values, unlike the platform's addData overloads for booleans and numbers.
 */
public class FeatureUsageData {
  private final Map<String, Object> myData = new LinkedHashMap<>();

  @NotNull public FeatureUsageData addData(@NotNull String key, @NotNull String value) {
    myData.put(key, StatisticsEventEscaper.escape(value));
    return this;
  }

  @NotNull public Map<String, Object> getData() { return Collections.unmodifiableMap(myData); }

  @Override public boolean equals(Object o) { return o instanceof FeatureUsageData && myData.equals(((FeatureUsageData)o).myData); }
  @Override public int hashCode() { return myData.hashCode(); }
  @Override public String toString() { return myData.toString(); }
}
