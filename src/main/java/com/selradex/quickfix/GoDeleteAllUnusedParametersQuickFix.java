/*
 * Quick fix that removes several parameters of one signature in a single pass. On apply, each
 * stored parameter goes with one shared integer set to helpers of the single-parameter fix, and
 * one refactor then runs on the owner returned for the last parameter.
 */
package com.selradex.quickfix;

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

import org.jetbrains.annotations.NotNull;

public class GoDeleteAllUnusedParametersQuickFix extends LocalQuickFixBase {
  public static final String NAME = "Delete all unused parameters";

  private final List<SmartPsiElementPointer<PsiElement>> myParameters;

  public GoDeleteAllUnusedParametersQuickFix(@NotNull Project project, @NotNull List<PsiElement> parameters) {
    super(NAME);
    SmartPointerManager manager = SmartPointerManager.getInstance(project);
    // Smart pointers let the fix find the parameters again after edits made since the inspection
    // ran, and getElement may then yield null.
    myParameters = StreamEx.of(parameters).map(manager::createSmartPsiElementPointer).toList();
  }

  @Override
  public boolean startInWriteAction() {
    // The platform does not wrap applyFix in a write action, and only the current file is made
    // writable first.
    return false;
  }

  @NotNull
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    TIntHashSet toDelete = new TIntHashSet();
    GoNamedSignatureOwner method = null;
    for (SmartPsiElementPointer<PsiElement> pointer : myParameters) {
      method = GoDeleteUnusedParameterQuickFix.addIndices(toDelete, pointer.getElement());
      // If any parameter cannot be handled, the whole fix stops before anything is changed.
      if (method == null) return;
    }
    GoDeleteUnusedParameterQuickFix.refactor(toDelete, method);
  }
}
