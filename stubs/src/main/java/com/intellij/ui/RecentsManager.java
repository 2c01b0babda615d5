// Host stand-in (stubs/): the recent entries of a project's input fields, newest first, for the session.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecentsManager {
  private static final int MAX_ENTRIES = 10;
  private final Map<String, List<String>> myEntries = new ConcurrentHashMap<>();

  @NotNull public static RecentsManager getInstance(@NotNull Project project) { return project.getService(RecentsManager.class); }

  @Nullable public List<String> getRecentEntries(@NotNull String key) {
    List<String> entries = myEntries.get(key);
    return entries == null ? null : new ArrayList<>(entries);
  }

  public void registerRecentEntry(@NotNull String key, @NotNull String entry) {
    List<String> entries = myEntries.computeIfAbsent(key, k -> new ArrayList<>());
    synchronized (entries) {
      entries.remove(entry);
      entries.add(0, entry);
      if (entries.size() > MAX_ENTRIES) entries.remove(MAX_ENTRIES);
    }
  }
}
