/*
 * Rewrites the ":=" token of a statement to "=" by editing the document text. The file is then
 * parsed anew and the statement becomes an assignment.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Turns ":=" that declares no new variable into "=".
 */
public class GoReplaceWithAssignmentStatementQuickFix extends LocalQuickFixBase {
  public GoReplaceWithAssignmentStatementQuickFix() {
    super("Replace with '='");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Only direct children of the element's node are searched. An invalid element, or no such
    // token, means no edit.
    ASTNode varAssign = element != null && element.isValid() ? element.getNode().findChildByType(GoTypes.VAR_ASSIGN) : null;
    if (varAssign != null) {
      // The range covers exactly the token, so "a, b := 1, 2" becomes "a, b = 1, 2".
      GoDocumentEdit.replace(element.getContainingFile(), varAssign.getStartOffset(), varAssign.getStartOffset() + varAssign.getTextLength(), "=");
    }
  }
}
