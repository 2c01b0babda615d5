/*
 * Chooses the find-usages handler for Go PSI elements. Method declarations get a method handler
 * whose base-method flag comes from overrides(), which may ask the user whether to also search the
 * interface methods the method overrides. Answering Cancel yields the null handler, so no search
 * runs. Every other element gets the plain Go handler.
 */
package com.selradex.usages;

import com.selradex.go.GoGotoSuperHandler;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFindUsagesHandlerFactory extends FindUsagesHandlerFactory {
  @Override
  public boolean canFindUsages(@NotNull PsiElement element) {
    return element instanceof GoCompositeElement && new GoFindUsagesProvider().canFindUsagesFor(element);
  }

  @Nullable
  @Override
  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    if (element instanceof GoMethodDeclaration) {
      int overrides = overrides(element, forHighlightUsages);
      // Cancel maps to NULL_HANDLER, and only a Yes answer sets the base-method flag, so No and
      // every path without a dialog search just this method.
      return overrides == Messages.CANCEL ? FindUsagesHandler.NULL_HANDLER : new GoMethodFindUsagesHandler(element, overrides == Messages.YES);
    }
    return new GoFindUsagesHandler(element);
  }

  @Messages.YesNoCancelResult
  private static int overrides(@NotNull PsiElement element, boolean forHighlightUsages) {
    // Highlight requests skip the dialog and fall through to No.
    if (element instanceof GoMethodDeclaration && !forHighlightUsages) {
      GoMethodDeclaration method = (GoMethodDeclaration)element;
      GoTypeSpec type = method.resolveTypeSpec();
      // type is checked for null first, so it is non-null wherever the message below reads it.
      boolean overrides = type != null && GoGotoSuperHandler.GoSuperMarkerProvider.hasSuperMethod(method);
      if (!overrides) return Messages.NO;
      // In unit test mode the dialog is never shown, and Yes is taken whenever a super method
      // exists.
      if (ApplicationManager.getApplication().isUnitTestMode()) return Messages.YES;
      String message =
        "Type '" + type.getQualifiedName() + "' implements interfaces and method '" + method.getName() + "' overrides methods." +
        "\n\nDo you want to find usages of the interface methods?";
      return Messages.showYesNoCancelDialog(element.getProject(), message, "Find Usages of the Interface Methods?", Messages.getQuestionIcon());
    }
    return Messages.NO;
  }
}
