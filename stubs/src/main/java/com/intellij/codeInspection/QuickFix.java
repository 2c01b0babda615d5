// Host stand-in (stubs/): a fix of a problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface QuickFix<D extends CommonProblemDescriptor> {
  @NotNull String getFamilyName();
  @NotNull default String getName() { return getFamilyName(); }
  void applyFix(@NotNull Project project, @NotNull D descriptor);
}
