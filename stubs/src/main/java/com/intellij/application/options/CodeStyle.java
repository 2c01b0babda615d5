// Host stand-in (stubs/): the code style of a project. Headless a project has no code style of its
// own: it uses the IDE's scheme, whose settings are shared by all projects.
package com.intellij.application.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private CodeStyle() {}

  @NotNull public static CodeStyleSettings getSettings(@NotNull Project project) {
    return ApplicationManager.getApplication().getService(CodeStyleSettings.class);
  }

  public static boolean usesOwnSettings(@NotNull Project project) { return false; }
}
