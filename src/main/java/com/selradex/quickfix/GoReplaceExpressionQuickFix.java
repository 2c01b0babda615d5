/*
 * Swaps the element at the problem for an element parsed from fixed text. Subclasses can override
 * the two protected hooks to pick another element to replace or to parse the text differently.
 * applyFix calls the first hook, and calls the second only when that element is valid.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces the element the problem is on with the given text, parsed as an expression unless a
 * subclass parses it otherwise.
 */
public class GoReplaceExpressionQuickFix extends LocalQuickFixBase {
  /**
   * The text is fixed when the fix is created, not when it is applied.
   */
  private final String myNewValueText;

  public GoReplaceExpressionQuickFix(@NotNull String newValueText, @NotNull String name) {
    super(name);
    myNewValueText = newValueText;
  }

  @NotNull
  public static GoReplaceExpressionQuickFix prependAmpersandQuickFix(@NotNull GoExpression expression) {
    // The expression's text is read now: for "x" the fix later inserts "&x", even if x has changed
    // since.
    return new GoReplaceExpressionQuickFix("&" + expression.getText(), "Prepend '&'");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = getElementToReplace(descriptor.getPsiElement());
    PsiElement result = element != null && element.isValid() ? createResultElement(project, myNewValueText) : null;
    // A null result from the parser leaves the element untouched.
    if (result != null) element.replace(result);
  }

  @Nullable
  protected PsiElement getElementToReplace(@Nullable PsiElement sourceElement) {
    return sourceElement;
  }

  @Nullable
  protected PsiElement createResultElement(@NotNull Project project, @NotNull String newValueText) {
    return GoElementFactory.createExpression(project, newValueText);
  }
}
