// Host stand-in (stubs/): a problem in a range of an element.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ProblemDescriptor extends CommonProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();
  PsiElement getStartElement();
  PsiElement getEndElement();
  TextRange getTextRangeInElement();
  @NotNull ProblemHighlightType getHighlightType();
  @Override LocalQuickFix[] getFixes();
}
