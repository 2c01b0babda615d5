/*
 * Replaces a one-character string literal inside a conditional expression with a character literal
 * built from the same contents, so the comparison uses a single character instead of a string.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoConvertStringToByteQuickFix extends LocalQuickFixBase {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.convert.string.to.byte.name");
  }

  public GoConvertStringToByteQuickFix() {
    super(getQuickFixName());
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (element instanceof GoConditionalExpr && element.isValid()) {
      GoConditionalExpr expr = (GoConditionalExpr)element;
      // Only the first string literal among the operands is considered, and it must pass
      // isSingleCharLiteral; otherwise nothing changes.
      GoStringLiteral literal = ContainerUtil.findInstance(expr.getExpressionList(), GoStringLiteral.class);
      if (literal == null || !GoPsiImplUtil.isSingleCharLiteral(literal)) return;
      literal.replace(GoElementFactory.createExpression(project, extractSingleCharFromText(literal)));
    }
  }

  @NotNull
  private static String extractSingleCharFromText(@NotNull GoStringLiteral element) {
    // getValueText drops the surrounding quotes, so "a" yields a, which is wrapped as 'a'.
    return String.format("'%s'", ElementManipulators.getValueText(element));
  }
}
