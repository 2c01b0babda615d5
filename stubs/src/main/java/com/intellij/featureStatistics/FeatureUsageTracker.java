// Host stand-in (stubs/): counts uses of IDE features (for tips); they are recorded and printed to
// stderr.
package com.intellij.featureStatistics;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeatureUsageTracker {
  private final List<String> myFeatures = Collections.synchronizedList(new ArrayList<>());

  @NotNull public static FeatureUsageTracker getInstance() { return ApplicationManager.getApplication().getService(FeatureUsageTracker.class); }

  public void triggerFeatureUsed(@NotNull String featureId) {
    myFeatures.add(featureId);
    System.err.println("[feature used] " + featureId);
  }

  @NotNull public List<String> getUsedFeatures() { return new ArrayList<>(myFeatures); }
}
