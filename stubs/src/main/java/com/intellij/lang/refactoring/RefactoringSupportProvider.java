// Host stand-in (stubs/): a language's handlers for the host's refactoring actions; null where the
// language has none (registered in plugin.xml as lang.refactoringSupport).
package com.intellij.lang.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefactoringSupportProvider {
  /** Whether the element is renamed in place, in the editor, rather than through a dialog. */
  public boolean isMemberInplaceRenameAvailable(@NotNull PsiElement element, @Nullable PsiElement context) { return false; }

  @Nullable public RefactoringActionHandler getIntroduceVariableHandler() { return null; }
  @Nullable public RefactoringActionHandler getIntroduceConstantHandler() { return null; }
  @Nullable public RefactoringActionHandler getExtractMethodHandler() { return null; }
  @Nullable public ChangeSignatureHandler getChangeSignatureHandler() { return null; }
  @Nullable public RefactoringActionHandler getExtractInterfaceHandler() { return null; }
}
