// Host stand-in (stubs/): opens the settings dialog at a page; headless it prints the page it opens.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSettingsUtil {
  @NotNull public static ShowSettingsUtil getInstance() { return ApplicationManager.getApplication().getService(ShowSettingsUtil.class); }

  public void showSettingsDialog(@Nullable Project project, @NotNull String nameToSelect) {
    System.out.println("[Settings] " + nameToSelect);
  }
}
