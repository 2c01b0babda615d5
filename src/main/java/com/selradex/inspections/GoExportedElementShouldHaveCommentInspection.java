package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.project.Project;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exported declarations at file level should have a comment. The add-comment intention asks it
 * where a comment is wanted, and stands aside while the inspection is on.
 */
public class GoExportedElementShouldHaveCommentInspection extends GoInspectionBase {
  /** An exported file-level function, method, type, variable or constant with no comment above it. */
  public static boolean isAvailable(@Nullable PsiElement element) {
    if (!(element instanceof GoNamedElement) || !((GoNamedElement)element).isPublic()) return false;
    PsiElement declaration = GoPsiImplUtil.getTopLevelDeclaration(element);
    if (declaration == null) return false;
    // The comment stands above a lone declaration, or above the spec in a group.
    boolean group = !(element instanceof GoFunctionOrMethodDeclaration) && declaration.getNode().findChildByType(GoTypes.LPAREN) != null;
    PsiElement commented = !group ? declaration : element instanceof GoTypeSpec ? element : element.getParent();
    return GoDocumentationProvider.getUpperComments(commented).isEmpty();
  }

  public boolean isEnabled(@NotNull Project project) {
    return InspectionProfileManager.getInstance(project).getCurrentProfile().isToolEnabled(getShortName());
  }
}
