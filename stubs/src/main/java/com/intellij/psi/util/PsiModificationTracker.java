// Host stand-in (stubs/): counts changes of any PSI tree.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;

public class PsiModificationTracker implements ModificationTracker {
  /** A cache dependency that changes with any PSI change. */
  public static final PsiModificationTracker MODIFICATION_COUNT = new PsiModificationTracker();

  @NotNull public static PsiModificationTracker getInstance(@NotNull Project project) { return MODIFICATION_COUNT; }

  @Override public long getModificationCount() { return TreeElement.getModificationCount(); }
}
