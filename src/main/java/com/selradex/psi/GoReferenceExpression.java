/*
 * An expression that names something, optionally with a qualifier before the dot, and that can
 * resolve to its target.
 */
package com.selradex.psi;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoReferenceExpression extends GoExpression, GoReferenceExpressionBase {
  @Nullable PsiElement getIdentifier();
  @Nullable GoQualifier getQualifier();
  @Nullable PsiReference getReference();
  /**
   * The target of the reference, or null when none is found.
   */
  @Nullable PsiElement resolve();
  /**
   * Whether the expression reads its target, writes it, or both, in ReadWriteAccessDetector's
   * terms.
   */
  @NotNull ReadWriteAccessDetector.Access getReadWriteAccess();
}
