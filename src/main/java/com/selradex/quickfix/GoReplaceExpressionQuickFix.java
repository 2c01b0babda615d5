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
 * Replaces the problem's element (or the element getElementToReplace picks around it) with an
 * element made of the given text.
 */
public abstract class GoReplaceExpressionQuickFix extends LocalQuickFixBase {
  @NotNull private final String myNewValueText;

  protected GoReplaceExpressionQuickFix(@NotNull String newValueText, @NotNull String name) {
    super(name);
    myNewValueText = newValueText;
  }

  /** x becomes &x. */
  @NotNull
  public static GoReplaceExpressionQuickFix prependAmpersandQuickFix(@NotNull GoExpression expression) {
    return new GoReplaceExpressionQuickFix("&" + expression.getText(), "Prepend '&'") {};
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = getElementToReplace(descriptor.getPsiElement());
    if (element == null || !element.isValid()) return;
    PsiElement result = createResultElement(project, myNewValueText);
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
