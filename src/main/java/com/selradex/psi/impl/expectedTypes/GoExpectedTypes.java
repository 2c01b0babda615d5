package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The types an expression is expected to have where it stands (see GoTypeUtil.getExpectedTypes).
 */
public final class GoExpectedTypes {
  public static final GoExpectedTypes EMPTY = new GoExpectedTypes(Collections.emptyList());

  @NotNull private final List<GoExpectedTypeImpl> myTypes;

  public GoExpectedTypes(@NotNull List<GoExpectedTypeImpl> types) {
    myTypes = types;
  }

  public boolean areEmpty() {
    return myTypes.isEmpty();
  }

  @NotNull
  public List<GoExpectedType> asList() {
    return Collections.unmodifiableList(myTypes);
  }

  /**
   * How the expression fits each expected type; an expression whose type is not known fits unless
   * strict.
   *
   * @param variadic the expression is spread with "..."
   */
  @NotNull
  public List<GoExpectedTypeCompatibilityInfo> checkCompatibleWith(@NotNull GoExpression expression, boolean strict, boolean variadic,
                                                                   @Nullable ResolveState state) {
    GoType type = expression.getGoType(state);
    List<GoExpectedTypeCompatibilityInfo> result = new ArrayList<>();
    for (GoExpectedTypeImpl expected : myTypes) {
      GoTypesCompatibilityInfo info = type != null || GoExpressionUtil.isNil(expression) ? expected.checkCompatibility(type, expression, strict, variadic)
                                                   : GoTypesCompatibilityInfo.of(!strict);
      result.add(new GoExpectedTypeCompatibilityInfo(expected, info));
    }
    return result;
  }

  /**
   * There are expected types, and a value of the type fits every one.
   */
  public boolean areCompatibleWith(@NotNull GoType type, @Nullable GoTypeOwner value, boolean strict, boolean variadic,
                                   @Nullable ResolveState state) {
    if (myTypes.isEmpty()) return false;
    for (GoExpectedTypeImpl expected : myTypes) {
      if (!expected.checkCompatibility(type, value, strict, variadic).areCompatible()) return false;
    }
    return true;
  }

  public boolean containInterfaceType(@Nullable ResolveState state) {
    PsiElement context = GoPsiImplUtil.getContextElement(state);
    for (GoExpectedTypeImpl expected : myTypes) {
      GoType type = expected.getType();
      if (type != null && type.getUnderlyingType(context) instanceof GoInterfaceType) return true;
    }
    return false;
  }

  /**
   * An expected type is an untyped constant type, as the other operand of 1 + x.
   */
  public boolean containUntypedBuiltinType(@Nullable ResolveState state) {
    for (GoExpectedTypeImpl expected : myTypes) {
      if (expected.getType() instanceof GoLightType.LightUntypedType) return true;
    }
    return false;
  }
}
