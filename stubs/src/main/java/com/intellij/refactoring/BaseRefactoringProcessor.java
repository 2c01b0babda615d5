// Host stand-in (stubs/): runs a refactoring: finds the usages (read action), lets the refactoring
// check them, then performs it in one write command. Previewed usages are printed first.
package com.intellij.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRefactoringProcessor {
  protected final Project myProject;
  private boolean myPreviewUsages;

  protected BaseRefactoringProcessor(@NotNull Project project) { myProject = project; }

  protected abstract UsageInfo @NotNull [] findUsages();

  /** May report conflicts or change the usages; false stops the refactoring. */
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) { return true; }

  protected abstract void performRefactoring(UsageInfo @NotNull [] usages);

  @NotNull protected abstract String getCommandName();

  public void setPreviewUsages(boolean previewUsages) { myPreviewUsages = previewUsages; }

  public void run() {
    Ref<UsageInfo[]> usages = Ref.create(ApplicationManager.getApplication().runReadAction((Computable<UsageInfo[]>)this::findUsages));
    if (!preprocessUsages(usages)) return;
    if (myPreviewUsages) {
      for (UsageInfo usage : usages.get()) System.out.println("[" + getCommandName() + "] usage " + usage);
    }
    WriteCommandAction.runWriteCommandAction(myProject, getCommandName(), null, () -> performRefactoring(usages.get()));
  }

  /** Shows the conflicts, if any, and asks whether to go on; true to go on. */
  protected boolean showConflicts(@NotNull MultiMap<PsiElement, String> conflicts, UsageInfo @Nullable [] usages) {
    if (conflicts.isEmpty()) return true;
    String message = "<html>" + String.join("<br>", conflicts.values()) + "<br>Continue?</html>";
    return Messages.showYesNoDialog(myProject, message, "Problems Detected", "Continue", "Cancel", Messages.getWarningIcon()) == Messages.YES;
  }
}
