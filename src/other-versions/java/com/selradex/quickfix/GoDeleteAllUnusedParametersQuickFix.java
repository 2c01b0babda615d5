/*
 * Deletes several unused parameters of one signature in a single refactoring. Parameters are held
 * through smart pointers. applyFix maps each one to its index and owner via
 * GoDeleteUnusedParameterQuickFix.addIndices, then calls GoDeleteUnusedParameterQuickFix.refactor
 * once with the whole index set.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedSignatureOwner;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import gnu.trove.TIntHashSet;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoDeleteAllUnusedParametersQuickFix extends LocalQuickFixBase {
  private final List<SmartPsiElementPointer<PsiElement>> myParameters;

  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.delete.all.unused.parameters.name");
  }

  public GoDeleteAllUnusedParametersQuickFix(@NotNull Project project, @NotNull List<PsiElement> parameters) {
    super(getQuickFixName());
    SmartPointerManager manager = SmartPointerManager.getInstance(project);
    myParameters = StreamEx.of(parameters).map(manager::createSmartPsiElementPointer).toList();
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false makes applyFix run outside a write action.
    return false;
  }

  @NotNull
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file is the element made writable before the fix runs.
    return currentFile;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // A set, so a parameter listed twice contributes its index only once.
    TIntHashSet toDelete = new TIntHashSet();
    GoNamedSignatureOwner method = null;
    for (SmartPsiElementPointer<PsiElement> pointer : myParameters) {
      method = GoDeleteUnusedParameterQuickFix.addIndices(toDelete, pointer.getElement());
      // If any parameter can no longer be resolved to an owner, nothing is deleted at all.
      if (method == null) return;
    }
    // Uses the owner returned for the last parameter; each addIndices call overwrites method.
    GoDeleteUnusedParameterQuickFix.refactor(toDelete, method);
  }
}
