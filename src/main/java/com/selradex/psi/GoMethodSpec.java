/*
 * One interface entry: a named method with a signature, or a type reference.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoMethodSpec extends GoNamedSignatureOwner {
  @Nullable GoSignature getSignature();
  @Nullable GoTypeReferenceExpression getTypeReferenceExpression();
}
