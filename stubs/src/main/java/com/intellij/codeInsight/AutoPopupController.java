// Host stand-in (stubs/): opens completion and parameter-info popups as the user types; headless
// there is no popup, so both requests do nothing.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoPopupController {
  @NotNull public static AutoPopupController getInstance(@NotNull Project project) { return project.getService(AutoPopupController.class); }

  public void scheduleAutoPopup(@NotNull Editor editor) {}

  public void autoPopupParameterInfo(@NotNull Editor editor, @Nullable PsiElement highlightedMethod) {}
}
