// Host stand-in (stubs/): runs code as a write command; the project's documents are then committed.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;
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

  @NotNull public static Builder writeCommandAction(Project project, PsiFile... files) { return new Builder(project); }

  public static final class Builder {
    private final Project myProject;

    Builder(Project project) { myProject = project; }

    public Builder withName(String name) { return this; }
    public Builder withGroupId(String groupId) { return this; }

    public <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
      action.run();
      if (myProject != null) PsiDocumentManager.getInstance(myProject).commitAllDocuments();
    }

    public <R, E extends Throwable> R compute(@NotNull ThrowableComputable<R, E> action) throws E {
      R result = action.compute();
      if (myProject != null) PsiDocumentManager.getInstance(myProject).commitAllDocuments();
      return result;
    }
  }
}
