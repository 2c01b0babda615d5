package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import org.jetbrains.annotations.Nullable;

public interface GoSignatureOwner extends GoCompositeElement {
  @Nullable
  GoSignature getSignature();

  @Nullable
  default GoResult getResult() {
    GoSignature signature = getSignature();
    return signature != null ? signature.getResult() : null;
  }

  /**
   * The type of what a call returns: one type, a list of types, or void.
   */
  @Nullable
  default GoType getResultType() {
    GoSignature signature = getSignature();
    return signature != null ? GoPsiImplUtil.getResultType(signature) : null;
  }

  @Nullable
  default GoBlock getBlockIfExists() {
    return GoPsiImplUtil.getBlock(this);
  }
}
