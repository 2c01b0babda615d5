// Host stand-in (stubs/): a place in the code, e.g. where a run configuration is made from.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class Location<E extends PsiElement> {
  @NotNull public abstract E getPsiElement();

  @NotNull public Project getProject() { return getPsiElement().getProject(); }
}
