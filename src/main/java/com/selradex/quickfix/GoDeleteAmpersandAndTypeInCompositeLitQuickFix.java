/*
 * Quick fix that reduces a composite literal to its braced literal value, so that &T{1, 2} or T{1,
 * 2} becomes {1, 2}. It is reached either from the unary & expression or from the literal's type,
 * and both routes end in one replace-and-reformat step.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoUnaryExpr;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeleteAmpersandAndTypeInCompositeLitQuickFix extends LocalQuickFixBase {
  public GoDeleteAmpersandAndTypeInCompositeLitQuickFix() {
    super("Delete redundant type");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement originalElement = descriptor.getPsiElement();
    if (originalElement == null || !originalElement.isValid()) return;
    if (originalElement instanceof GoUnaryExpr) {
      // Only the address-of form is handled, and other unary operators leave the code untouched.
      if (((GoUnaryExpr)originalElement).getBitAnd() == null) return;
      GoExpression expression = ((GoUnaryExpr)originalElement).getExpression();
      // The helper checks the operand, so if it is not a composite literal nothing is replaced.
      replaceByLitValueAndReformat(originalElement, expression);
    }
    else if (originalElement instanceof GoTypeReferenceExpression || originalElement instanceof GoType) {
      PsiElement compositeLit = originalElement.getParent();
      // Here the parent is both the node replaced and the source of the literal value, so the type
      // written before the braces is dropped.
      replaceByLitValueAndReformat(compositeLit, compositeLit);
    }
  }

  private static void replaceByLitValueAndReformat(@NotNull PsiElement old, @Nullable PsiElement compositeLit) {
    if (!(compositeLit instanceof GoCompositeLit)) return;
    GoLiteralValue literalValue = ((GoCompositeLit)compositeLit).getLiteralValue();
    if (literalValue == null) return;
    PsiElement replace = old.replace(literalValue);
    // The new node is marked for reformatting so the formatter tidies the spacing around the
    // braces.
    CodeEditUtil.markToReformat(replace.getNode(), true);
  }
}
