// Host stand-in (stubs/): runs code as a write command; the project's documents are then committed.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class WriteCommandAction {
  private WriteCommandAction() {}

  public static void runWriteCommandAction(Project project, @NotNull Runnable runnable) {
    runnable.run();
    if (project != null) PsiDocumentManager.getInstance(project).commitAllDocuments();
  }

  public static void runWriteCommandAction(Project project, String name, String groupId, @NotNull Runnable runnable, PsiFile... files) {
    runWriteCommandAction(project, runnable);
  }
}
