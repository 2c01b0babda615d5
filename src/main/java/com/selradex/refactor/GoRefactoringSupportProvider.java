/*
 * Registers the Go refactoring handlers with the platform: in-place rename for any named Go
 * element, introduce variable and constant, extract function or method, change signature and
 * extract interface. Each getter builds a new handler on every call. Introduce variable and
 * introduce constant share one handler class, constructed with true for the constant request and
 * false for the variable one.
 */
package com.selradex.refactor;

import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.changeSignature.GoChangeSignatureHandler;
import com.selradex.refactor.extractInterface.GoExtractInterfaceHandler;
import com.selradex.refactor.introduce.GoExtractFunctionOrMethodHandler;
import com.selradex.refactor.introduce.GoIntroduceVariableHandler;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public boolean isMemberInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
    // The context element is ignored; only the kind of the renamed element decides.
    return element instanceof GoNamedElement;
  }

  @Nullable
  @Override
  public RefactoringActionHandler getIntroduceVariableHandler() {
    return new GoIntroduceVariableHandler(false);
  }

  @Nullable
  @Override
  public RefactoringActionHandler getIntroduceConstantHandler() {
    return new GoIntroduceVariableHandler(true);
  }

  @Nullable
  @Override
  public RefactoringActionHandler getExtractMethodHandler() {
    return new GoExtractFunctionOrMethodHandler();
  }

  @Nullable
  @Override
  public ChangeSignatureHandler getChangeSignatureHandler() {
    return new GoChangeSignatureHandler();
  }

  @Nullable
  @Override
  public RefactoringActionHandler getExtractInterfaceHandler() {
    return new GoExtractInterfaceHandler();
  }
}
