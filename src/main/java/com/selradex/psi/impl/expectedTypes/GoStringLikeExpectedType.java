/*
 * Widens a byte-slice expectation so that string values fit as well, and says so in its
 * presentation text.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A byte slice where a string will do as well, as the source of copy into a []byte.
 */
public class GoStringLikeExpectedType extends GoExpectedTypeImpl {
  public GoStringLikeExpectedType(@NotNull GoType byteSliceType) {
    super(byteSliceType);
  }

  @NotNull
  @Override
  public String getPresentationText() {
    // A []byte expectation is shown as "[]byte or string".
    return super.getPresentationText() + " or string";
  }

  @NotNull
  @Override
  public GoTypesCompatibilityInfo checkCompatibility(@Nullable GoType type, @Nullable PsiElement value, boolean strict, boolean variadic) {
    // A string is accepted outright unless it is spread with "...". A spread string and every
    // other type go to the ordinary assignability check against the byte slice.
    if (!variadic && GoTypeUtil.isString(type, value)) return GoTypesCompatibilityInfo.COMPATIBLE;
    return super.checkCompatibility(type, value, strict, variadic);
  }
}
