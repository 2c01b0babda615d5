/*
 * Replaces a parenthesized expression with what unwrapParentheses returns for it. The fix is
 * offered only while the element is a parenthesized expression with something inside.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParenthesesExpr;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the parentheses off an expression: "(f())" becomes "f()".
 */
public class GoUnwrapParensQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Unwrap parentheses";

  public GoUnwrapParensQuickFix(@NotNull GoExpression expression) {
    super(expression);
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
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Empty parentheses have no inner expression, so the fix is hidden for them. It is also hidden
    // for any element that is no longer a parenthesized expression.
    return startElement instanceof GoParenthesesExpr && ((GoParenthesesExpr)startElement).getExpression() != null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // A null result from unwrapParentheses leaves the expression as it is.
    GoExpression inner = ((GoExpression)startElement).unwrapParentheses();
    if (inner != null) startElement.replace(inner);
  }
}
