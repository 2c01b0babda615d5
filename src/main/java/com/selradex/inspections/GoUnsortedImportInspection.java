package com.selradex.inspections;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class GoUnsortedImportInspection {
  /**
   * Opens the Go code style settings, where the import options are.
   */
  public static void openImportCodeStyleSettings(@NotNull Project project) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, "Go");
  }
}
