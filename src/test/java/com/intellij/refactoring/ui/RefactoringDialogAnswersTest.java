package com.intellij.refactoring.ui;

import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.swing.JComponent;
import javax.swing.JTextField;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A refactoring dialog without a person to answer it: OK unless preset, and never OK while its input is invalid. */
class RefactoringDialogAnswersTest {
  private final ProjectImpl project = new ProjectImpl(Path.of("."));
  private int myPerformed;

  @AfterEach
  void clearAnswers() { PresetAnswers.clear(); }

  @Test
  void okRunsTheRefactoringUnlessCancelledOrInvalid() {
    assertTrue(new Dialog(true).showAndGet());
    PresetAnswers.preset(DialogWrapper.CANCEL_EXIT_CODE);
    assertFalse(new Dialog(true).showAndGet());
    assertFalse(new Dialog(false).showAndGet());
    assertEquals(1, myPerformed);
  }

  private final class Dialog extends RefactoringDialog {
    private final boolean myValid;

    Dialog(boolean valid) {
      super(project, true);
      myValid = valid;
      init();
    }

    @Override protected JComponent createCenterPanel() { return new JTextField("name"); }

    @Override protected void validateButtons() {
      setErrorInfoAll(myValid ? List.of() : List.of(new ValidationInfo("The name is incorrect.")));
      getRefactorAction().setEnabled(myValid);
    }

    @Override protected void doAction() {
      invokeRefactoring(new BaseRefactoringProcessor(myProject) {
        @Override protected UsageInfo @NotNull [] findUsages() { return UsageInfo.EMPTY_ARRAY; }
        @Override protected void performRefactoring(UsageInfo @NotNull [] usages) { myPerformed++; }
        @NotNull @Override protected String getCommandName() { return "Test"; }
      });
    }
  }
}
