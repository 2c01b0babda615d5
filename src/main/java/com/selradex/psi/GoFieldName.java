/*
 * A field-name reference, as in a literal element's key, with its identifier, optional qualifier,
 * reference and resolved target.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.Nullable;

public interface GoFieldName extends GoReferenceExpressionBase {
  @Nullable PsiElement getIdentifier();
  @Nullable GoQualifier getQualifier();
  @Nullable PsiReference getReference();
  @Nullable PsiElement resolve();
}
