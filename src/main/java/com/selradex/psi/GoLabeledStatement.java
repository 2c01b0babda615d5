/*
 * A labeled statement: the label definition, the colon, and the statement it marks.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoLabeledStatement extends GoStatement {
  @Nullable GoLabelDefinition getLabelDefinition();
  @Nullable PsiElement getColon();
  @Nullable GoStatement getStatement();
}
