package com.selradex.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.NotNull;

/**
 * Goes to the element a problem relates to, such as the first of two defaults.
 */
public class GoNavigateToQuickFix implements LocalQuickFix {
  @NotNull private final SmartPsiElementPointer<PsiElement> myTarget;
  @NotNull private final String myDescription;

  public GoNavigateToQuickFix(@NotNull PsiElement target, @NotNull String description) {
    myTarget = SmartPointerManager.getInstance(target.getProject()).createSmartPsiElementPointer(target);
    myDescription = description;
  }

  @NotNull
  @Override
  public String getName() {
    return "Navigate to " + myDescription;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Navigate";
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement target = myTarget.getElement();
    if (target instanceof Navigatable && ((Navigatable)target).canNavigate()) ((Navigatable)target).navigate(true);
  }
}
