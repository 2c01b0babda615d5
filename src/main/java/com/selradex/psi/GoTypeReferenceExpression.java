package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.Nullable;

public interface GoTypeReferenceExpression extends GoReferenceExpressionBase, GoQualifier {
  @Nullable PsiElement getIdentifier();
  @Nullable GoTypeReferenceExpression getQualifier();
  @Nullable PsiReference getReference();
  @Nullable PsiElement resolve();
  @Nullable GoType resolveType(@Nullable ResolveState context);
  /**
   * The target as seen from the context; type names resolve alike from every context.
   */
  @Nullable default PsiElement resolve(@Nullable ResolveState context) { return resolve(); }
}
