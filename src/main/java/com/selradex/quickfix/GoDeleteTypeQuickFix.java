/*
 * Quick fix that removes a Go type spec, together with every method declaration in the same
 * package that contains a reference to it and those methods' documentation comments. applyFix
 * checks the target and calls deleteMethods first; only then does it remove the spec from its
 * enclosing type declaration.
 */
package com.selradex.quickfix;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class GoDeleteTypeQuickFix extends LocalQuickFixBase {
  public GoDeleteTypeQuickFix(@NotNull String typeName) {
    super("Delete type '" + typeName + "'", "Delete type");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement psiElement = descriptor.getPsiElement();
    // The descriptor may point at a stale or different element by the time the fix runs, so
    // anything other than a live type spec is ignored.
    if (!(psiElement instanceof GoTypeSpec) || !psiElement.isValid()) return;
    PsiElement parent = psiElement.getParent();
    if (parent instanceof GoTypeDeclaration) {
      deleteMethods(((GoTypeSpec)psiElement));
      ((GoTypeDeclaration)parent).deleteTypeSpec(((GoTypeSpec)psiElement));
    }
  }

  private static void deleteMethods(@NotNull GoTypeSpec typeSpec) {
    ReferencesSearch.search(typeSpec, GoPackageUtil.packageScope(typeSpec.getContainingFile())).forEach((Consumer<PsiReference>)ref -> {
      GoMethodDeclaration methodDeclaration = PsiTreeUtil.getParentOfType(ref.getElement(), GoMethodDeclaration.class);
      // A method with several references to the type is reached once per reference, but after the
      // first deletion it is no longer valid, so this check skips the repeats.
      if (methodDeclaration != null && methodDeclaration.isValid()) {
        GoDocumentationProvider.getCommentsForElement(methodDeclaration).stream().filter(PsiElement::isPhysical).forEach(PsiElement::delete);
        methodDeclaration.delete();
      }
    });
  }
}
