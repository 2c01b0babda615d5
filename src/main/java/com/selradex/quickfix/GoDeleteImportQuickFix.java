package com.selradex.quickfix;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.psi.GoImportSpec;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes the import the problem is on, with its declaration when it is the only import there.
 */
public class GoDeleteImportQuickFix extends LocalQuickFixBase {
  public GoDeleteImportQuickFix() {
    super("Delete import");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    GoImportSpec spec = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), GoImportSpec.class, false);
    if (spec != null && spec.isValid()) GoImportOptimizer.deleteImport(spec);
  }
}
