/*
 * Removes the trailing right-hand values of an assignment or var/const spec that have no target.
 * It does this with one text edit, from the end of the last kept value to the end of the last
 * value.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the values that have no target, from the end: "a = 1, 2" becomes "a = 1".
 */
public class GoDeleteExtraExpressionsQuickFix extends LocalQuickFixBase {
  /**
   * How many values, counted from the end, are removed.
   */
  private final int myCount;

  public GoDeleteExtraExpressionsQuickFix(int count) {
    super(count == 1 ? "Delete the extra expression" : "Delete " + count + " extra expressions", "Delete extra expressions");
    myCount = count;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (element == null || !element.isValid()) return;
    // Any other element yields no values, so kept below is negative and the fix does nothing.
    List<GoExpression> right = element instanceof GoAssignmentStatement ? ((GoAssignmentStatement)element).getExpressionList()
                               : element instanceof GoVarOrConstSpec ? ((GoVarOrConstSpec<?>)element).getRightExpressionsList()
                               : Collections.emptyList();
    int kept = right.size() - myCount;
    // At least one value must stay, so a count equal to or above the number of values leaves the
    // statement untouched.
    if (kept < 1) return;
    // Example: "a = 1, 2, 3" with count 2 gives kept 1. The range runs from after "1" to after
    // "3", so ", 2, 3" is deleted along with its commas.
    GoDocumentEdit.replace(element.getContainingFile(), right.get(kept - 1).getTextRange().getEndOffset(),
                           right.get(right.size() - 1).getTextRange().getEndOffset(), "");
  }
}
