package com.selradex.codeInsight.imports;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * The import options of a project.
 */
public interface GoImportsSettings {
  boolean isOptimizeImportsOnTheFly();

  /**
   * The project's settings, from its go.imports.xml (migrated into the code style on first use).
   */
  @NotNull
  static GoImportsSettings getInstance(@NotNull Project project) {
    return GoImportsSettingsStorage.getInstance(project).getSettings();
  }
}
