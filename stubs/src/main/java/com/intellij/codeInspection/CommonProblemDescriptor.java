// Host stand-in (stubs/): a problem with a description.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

public interface CommonProblemDescriptor {
  @NotNull String getDescriptionTemplate();
  QuickFix[] getFixes();
}
