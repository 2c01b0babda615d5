package com.selradex.inspections;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The checks of go and defer statements are the annotator's; this holds their fix.
 */
public final class GoDeferGoInspection {
  private GoDeferGoInspection() {
  }

  /**
   * Calls the function value a go or defer statement names: "defer f" becomes "defer f()".
   */
  public static class GoAddParensQuickFix extends LocalQuickFixBase {
    public GoAddParensQuickFix() {
      super("Add function call parentheses");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      if (element instanceof GoExpression && element.isValid()) {
        element.replace(GoElementFactory.createExpression(project, element.getText() + "()"));
      }
    }
  }
}
