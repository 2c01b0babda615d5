/*
 * Completes a bare expression into a call by appending empty parentheses to its text, so that
 * foo.Bar becomes foo.Bar(), then parses the result and swaps it in for the original element.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFinishCallQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Finish call expression";

  public GoFinishCallQuickFix(@Nullable PsiElement element) {
    super(element);
  }
  
  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The new call is built from source text, so any text of the element is kept as is and only
    // "()" is added.
    GoExpression callExpression = GoElementFactory.createExpression(project, startElement.getText() + "()");
    PsiElement inserted = startElement.replace(callExpression);
    // Moving to the end offset leaves the caret after the closing parenthesis.
    if (editor != null) editor.getCaretModel().moveToOffset(inserted.getTextRange().getEndOffset());
  }
}
