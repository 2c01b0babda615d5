// Host stand-in (stubs/): a rename refactoring for the elements it is available on (registered in
// plugin.xml as renameHandler).
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.NotNull;

public interface RenameHandler extends RefactoringActionHandler {
  boolean isAvailableOnDataContext(@NotNull DataContext dataContext);
}
