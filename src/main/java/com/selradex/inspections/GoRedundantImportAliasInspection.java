/*
 * Reports import aliases that GoImportOptimizer finds redundant anywhere in the file and offers a
 * cleanup fix that deletes each alias. Code fragments are skipped.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoRedundantImportAliasInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  /**
   * One shared fix, deleting the IDENTIFIER token that holds the alias.
   */
  private static final LocalQuickFixBase REMOVE_ALIAS_QUICK_FIX = new GoDeleteQuickFix("Delete alias", GoTypes.IDENTIFIER);

  @Override
  public boolean runForWholeFile() {
    return true;
  }

  @Override
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    return !(file instanceof GoCodeFragment) && super.isEnabledOnFile(file);
  }

  @Override
  protected void checkFile(@NotNull GoFile file, @NotNull GoProblemsHolder problemsHolder) {
    // Each redundant alias is shown as unused code and registered with the same fix instance.
    for (PsiElement importIdentifier : GoImportOptimizer.findRedundantImportIdentifiers(file.getImportMap())) {
      problemsHolder.registerProblem(importIdentifier, message("go.inspection.problem.redundant.alias"), ProblemHighlightType.LIKE_UNUSED_SYMBOL, REMOVE_ALIAS_QUICK_FIX);
    }
  }
}
