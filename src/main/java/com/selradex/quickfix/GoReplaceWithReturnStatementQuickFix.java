/*
 * Replaces the flagged statement with a return statement that carries no values.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces a break or continue that has no loop to leave with a bare return.
 */
public class GoReplaceWithReturnStatementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Replace with 'return'";

  public GoReplaceWithReturnStatementQuickFix(@NotNull GoStatement statement) {
    super(statement);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The empty text gives a bare return; a fresh statement is parsed on each call and takes the
    // start element's place.
    startElement.replace(GoElementFactory.createReturnStatement(project, ""));
  }
}
