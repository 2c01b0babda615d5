// Host stand-in (stubs/): makes smart pointers. Edits of the stand-in's PSI keep the elements they do
// not replace, so a pointer holds its element and answers it while it is valid.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class SmartPointerManager {
  @NotNull public static SmartPointerManager getInstance(@NotNull Project project) { return project.getService(SmartPointerManager.class); }

  @NotNull public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return () -> element.isValid() ? element : null;
  }
}
