package com.selradex.quickfix;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Text edits of the fixes that change the form of a statement: the file is parsed again after them.
 */
final class GoDocumentEdit {
  private GoDocumentEdit() {
  }

  static void replace(@NotNull PsiFile file, int start, int end, @NotNull String text) {
    PsiDocumentManager manager = PsiDocumentManager.getInstance(file.getProject());
    Document document = manager.getDocument(file);
    if (document == null) return;
    document.replaceString(start, end, text);
    manager.commitDocument(document);
  }
}
