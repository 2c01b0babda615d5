/*
 * Appends blank identifiers after the last target of an assignment, of a receive with an
 * assignment, or of a var/const spec, so the number of targets matches the number of values. The
 * insertion is a plain text edit at the end offset of the last target, after which the file is
 * parsed again.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the values nobody takes a blank target each: "a, b = f()" for three results becomes
 * "a, b, _ = f()".
 */
public class GoInsertBlankIdentifiersQuickFix extends LocalQuickFixBase {
  /**
   * Number of "_" targets to add.
   */
  private final int myCount;

  public GoInsertBlankIdentifiersQuickFix(int count) {
    super(count == 1 ? "Add a blank identifier" : "Add " + count + " blank identifiers", "Add blank identifiers");
    myCount = count;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // An invalid or missing element, or one with no targets, leaves the file as it is.
    PsiElement lastTarget = element != null && element.isValid() ? getLastTarget(element) : null;
    if (lastTarget == null) return;
    int offset = lastTarget.getTextRange().getEndOffset();
    // With count 2 the inserted text is ", _, _", so "a = f()" becomes "a, _, _ = f()".
    GoDocumentEdit.replace(element.getContainingFile(), offset, offset, StringUtil.repeat(", _", myCount));
  }

  @Nullable
  private static PsiElement getLastTarget(@NotNull PsiElement element) {
    if (element instanceof GoAssignmentStatement) {
      GoLeftHandExprList left = ((GoAssignmentStatement)element).getLeftHandExprList();
      return left != null ? ContainerUtil.getLastItem(left.getExpressionList()) : null;
    }
    // A receive without an assignment has no targets to extend, so it falls through to the null
    // result.
    if (element instanceof GoRecvStatement && ((GoRecvStatement)element).getAssign() != null) {
      return ContainerUtil.getLastItem(((GoRecvStatement)element).getLeftExpressionsList());
    }
    // For "var a, b = f()" the last definition is b. Any other element kind gives null.
    return element instanceof GoVarOrConstSpec ? ContainerUtil.getLastItem(((GoVarOrConstSpec<?>)element).getDefinitionList()) : null;
  }
}
