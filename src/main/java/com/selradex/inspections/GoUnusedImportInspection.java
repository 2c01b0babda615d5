/*
 * One shared quick fix finds the file of the problem element and runs the Go import optimizer on
 * it.
 */
package com.selradex.inspections;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * The fix offered on imports: optimizing the file's imports deletes the unused and repeated ones.
 */
public final class GoUnusedImportInspection {
  public static final LocalQuickFix OPTIMIZE_QUICK_FIX = new LocalQuickFixBase("Optimize imports") {
    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiFile file = descriptor.getPsiElement() != null ? descriptor.getPsiElement().getContainingFile() : null;
      // processFile returns a runnable that is run at once to apply the edit; a descriptor without
      // an element or file is skipped.
      if (file != null) new GoImportOptimizer().processFile(file).run();
    }
  };

  private GoUnusedImportInspection() {
  }
}
