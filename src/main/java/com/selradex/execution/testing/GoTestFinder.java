/*
 * Recognizes Go test files by their "_test.go" name and finds, around a place in one, the
 * enclosing function or method whose name GoTestFunctionType accepts as a test, benchmark or
 * example.
 */
package com.selradex.execution.testing;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoTestFinder {
  private GoTestFinder() {
  }

  public static boolean isTestFile(@Nullable PsiFile file) {
    // A null file fails the instanceof check, so it is not a test file.
    return file instanceof GoFile && file.getName().endsWith("_test.go");
  }

  /** The test, benchmark or example function or method of a test file that the element is in. */
  @Nullable
  public static GoFunctionOrMethodDeclaration findTestFunctionInContext(@NotNull PsiElement element) {
    if (!isTestFile(element.getContainingFile())) return null;
    // Non-strict: an element that is itself the declaration counts as being in it.
    GoFunctionOrMethodDeclaration function = PsiTreeUtil.getNonStrictParentOfType(element, GoFunctionOrMethodDeclaration.class);
    return function != null && GoTestFunctionType.fromName(function.getName()) != null ? function : null;
  }
}
