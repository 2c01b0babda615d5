// Host stand-in (stubs/): renames usages.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public class RenameUtil {
  /** Renames the usage's reference to the new name. */
  public static void rename(@NotNull UsageInfo usage, @NotNull String newName) throws IncorrectOperationException {
    PsiReference reference = usage.getReference();
    if (reference == null) throw new IncorrectOperationException("No reference to rename at " + usage);
    reference.handleElementRename(newName);
  }
}
