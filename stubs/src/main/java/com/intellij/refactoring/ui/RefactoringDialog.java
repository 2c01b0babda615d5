// Host stand-in (stubs/): the dialog of a refactoring: Refactor (its OK action), Preview and Cancel.
// Both Refactor and Preview run doAction(), which hands a processor to invokeRefactoring; Preview
// prints the usages first. validateButtons() runs once the content is built.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;
import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractAction;
import javax.swing.Action;
import java.awt.event.ActionEvent;

public abstract class RefactoringDialog extends DialogWrapper {
  protected final Project myProject;
  private final Action myRefactorAction = new RefactorAction("Refactor", false);
  private final Action myPreviewAction = new RefactorAction("Preview", true);
  private boolean myPreviewUsages;

  protected RefactoringDialog(@NotNull Project project, boolean canBeParent) {
    super(project, canBeParent);
    myProject = project;
  }

  @NotNull public Project getProject() { return myProject; }
  @NotNull protected Action getRefactorAction() { return myRefactorAction; }
  @NotNull protected Action getPreviewAction() { return myPreviewAction; }

  @NotNull @Override protected Action getOKAction() { return myRefactorAction; }
  @Override protected Action @NotNull [] createActions() { return new Action[]{myRefactorAction, myPreviewAction, getCancelAction()}; }

  @Override protected void init() {
    super.init();
    validateButtons();
  }

  /** Checks the input and enables or disables Refactor and Preview. */
  protected void validateButtons() {}

  protected abstract void doAction();

  /** Closes the dialog and runs the refactoring. */
  protected void invokeRefactoring(@NotNull BaseRefactoringProcessor processor) {
    close(OK_EXIT_CODE);
    processor.setPreviewUsages(myPreviewUsages);
    processor.run();
  }

  private final class RefactorAction extends AbstractAction {
    private final boolean myPreview;

    RefactorAction(String name, boolean preview) {
      super(name);
      myPreview = preview;
    }

    @Override public void actionPerformed(ActionEvent e) {
      myPreviewUsages = myPreview;
      doAction();
    }
  }
}
