package com.selradex.intentions.fmtstring;

import com.selradex.psi.GoCodeFragment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.annotations.NotNull;

import javax.swing.JOptionPane;

/**
 * Asks for the expression of a new format string argument; it is typed into a code fragment that
 * resolves where the call stands.
 */
public class GoAddFmtStringArgumentPopup {
  private GoAddFmtStringArgumentPopup() {
  }

  /** When an expression is given, it becomes the fragment's text and the action runs. */
  public static void show(@NotNull Editor editor, @NotNull Project project, @NotNull GoCodeFragment codeFragment, @NotNull Runnable onOk) {
    String text = PresetAnswers.isInteractive()
                  ? JOptionPane.showInputDialog(editor.getComponent(), "Argument:", "Add Format String Argument", JOptionPane.QUESTION_MESSAGE)
                  : PresetAnswers.next(String.class, "");
    if (StringUtil.isEmptyOrSpaces(text)) return;
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = documentManager.getDocument(codeFragment);
    document.setText(text);
    documentManager.commitDocument(document);
    onOk.run();
  }
}
