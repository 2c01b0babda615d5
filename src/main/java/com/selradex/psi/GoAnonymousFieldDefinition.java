/*
 * Named element exposing both getType and getRawType, plus an identifier and a type reference
 * expression, each of which may be null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoAnonymousFieldDefinition extends GoNamedElement {
  @Nullable GoType getType();
  /** The type as written, with its star. */
  @Nullable GoType getRawType();
  @Nullable PsiElement getIdentifier();
  @Nullable GoTypeReferenceExpression getTypeReferenceExpression();
}
