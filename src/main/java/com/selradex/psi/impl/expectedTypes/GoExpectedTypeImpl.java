package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoSimpleIncompatibilityDetails;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expected type that a value fits when it is assignable to it.
 */
public class GoExpectedTypeImpl implements GoExpectedType {
  @Nullable private final GoType myType;
  private final boolean myVariadic;

  public GoExpectedTypeImpl(@Nullable GoType type) {
    this(type, false);
  }

  public GoExpectedTypeImpl(@Nullable GoType type, boolean variadic) {
    myType = type;
    myVariadic = variadic;
  }

  @Nullable
  @Override
  public GoType getType() {
    return myType;
  }

  @Override
  public boolean isVariadic() {
    return myVariadic;
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return myType != null ? myType.getPresentationText() : "";
  }

  /**
   * How a value of the type fits.
   *
   * @param value    the expression (or element) of the value, for nil and untyped constants
   * @param variadic the value is spread with "...": it must fit the slice of a variadic parameter
   */
  @NotNull
  public GoTypesCompatibilityInfo checkCompatibility(@Nullable GoType type, @Nullable PsiElement value, boolean strict, boolean variadic) {
    if (variadic && !myVariadic) return GoTypesCompatibilityInfo.incompatible(GoSimpleIncompatibilityDetails.INVALID_USE_OF_TRIPLE_DOT);
    GoType expected = variadic && myType != null ? new GoLightType.LightSliceType(myType) : myType;
    return GoTypeUtil.checkAssignable(expected, type, strict, value);
  }
}
