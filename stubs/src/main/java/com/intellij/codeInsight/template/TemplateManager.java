// Host stand-in (stubs/): runs live templates in editors. Headless a template has no editing session:
// its text goes in at once with each variable at its default, so finishing has nothing left to do.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class TemplateManager {
  @NotNull public static TemplateManager getInstance(@NotNull Project project) { return project.getService(TemplateManager.class); }

  public void finishTemplate(@NotNull Editor editor) {}
}
