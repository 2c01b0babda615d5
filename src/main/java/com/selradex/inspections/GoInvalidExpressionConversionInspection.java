/*
 * Reports Go type conversions whose single argument cannot be converted to the target type,
 * flagging only definite failures. The visitor sends plain calls, builtin calls and conversion
 * nodes into one shared check, which resolves the target and argument types and asks
 * isValidConversion for a three-state verdict. isValidConversion first handles unsafe pointer
 * conversions, then checks constants by their computed value and other expressions by type rules.
 * The value checks narrow numbers through Java casts and integer limits. Only NO produces a
 * problem; UNSURE, returned whenever a type, value or limit cannot be determined, stays silent.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.Complex;
import com.selradex.util.Value;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless apart from the holder captured by the visitor, so the static checks can be called from
 * elsewhere with the strict flag chosen by the caller.
 */
public class GoInvalidExpressionConversionInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr callExpr) {
        super.visitCallExpr(callExpr);
        // A call only counts when GoPsiUtil says it is a conversion; getOnlyItem yields null for
        // zero or several arguments, which ends the check.
        visitConversionExpression(callExpr, callExpr.getArgumentList().getExpressionList());
      }

      @Override
      public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr builtinCallExpr) {
        super.visitBuiltinCallExpr(builtinCallExpr);
        visitConversionExpression(builtinCallExpr, builtinCallExpr.getBuiltinArgumentList().getExpressionList());
      }

      @Override
      public void visitConversionExpr(@NotNull GoConversionExpr conversionExpr) {
        super.visitConversionExpr(conversionExpr);
        // A conversion node always has exactly one operand, so it is wrapped as a one-element list
        // to share the call path.
        visitConversionExpression(conversionExpr, Collections.singletonList(conversionExpr.getExpression()));
      }

      private void visitConversionExpression(@NotNull GoExpression expr, @NotNull List<GoExpression> args) {
        // Ordinary function calls also arrive here, so anything not recognised as a conversion is
        // dropped before any type work.
        if (!GoPsiUtil.isConversionExpression(expr)) return;
        // The type of the whole conversion expression is the target type, for example int32 for
        // int32(x).
        GoType conversionType = expr.getGoType(null);
        if (conversionType == null) return;
        GoExpression arg = ContainerUtil.getOnlyItem(args);
        GoType argType = arg != null ? arg.getGoType(null) : null;
        if (argType == null) return;

        // Non-strict mode is used for reporting; UNSURE is treated like YES so unresolved types
        // never produce warnings.
        ThreeState convertible = isValidConversion(arg, argType, conversionType, false);
        if (convertible == ThreeState.NO) {
          String argTypeText = argType.getText();
          String conversionTypeText = conversionType.getText();
          // Falls back to a generic message when either type has no printable text, so the message
          // never shows an empty type name.
          GoInspectionMessage message = argTypeText != null && !argTypeText.isEmpty() &&
                                        conversionTypeText != null && !conversionTypeText.isEmpty()
                                        ? GoInvalidExpressionConversionInspection.message("Cannot convert expression of type %s to type %s #loc", argTypeText, conversionTypeText)
                                        : GoInvalidExpressionConversionInspection.message("Invalid conversion #loc");
          holder.registerProblem(expr, message);
        }
      }
    };
  }

  @NotNull
  public static ThreeState isValidConversion(@NotNull GoExpression expression,
                                             @Nullable GoType expressionType,
                                             @Nullable GoType conversionType,
                                             boolean strict) {
    // Missing type information cannot prove a failure, so the answer is UNSURE rather than NO.
    if (expressionType == null || conversionType == null) return ThreeState.UNSURE;
    // Converting into unsafe.Pointer is allowed from nil, from any pointer, or from a
    // uintptr-based type; cgo types are left UNSURE.
    if (GoTypeUtil.isUnsafePointerType(conversionType, expression)) {
      if (expressionType.getUnderlyingType(expression) instanceof GoCType) return ThreeState.UNSURE;
      return ThreeState.fromBoolean(GoExpressionUtil.isNil(expression) || canConvertToUnsafePointer(expressionType, expression));
    }
    // The reverse direction accepts pointer or uintptr targets; nil does not matter here since the
    // source already has unsafe.Pointer type.
    if (GoTypeUtil.isUnsafePointerType(expressionType, expression)) {
      if (conversionType.getUnderlyingType(expression) instanceof GoCType) return ThreeState.UNSURE;
      return ThreeState.fromBoolean(canConvertToUnsafePointer(conversionType, expression));
    }
    // Constants are checked by value because a constant like 300 is convertible to some integer
    // types and not to others.
    if (expression.isConstant()) {
      return isValidConstExpressionConversion(expression, expressionType, conversionType, strict);
    }
    else {
      return ThreeState.fromBoolean(isValidNonConstExpressionConversion(expression, expressionType, conversionType, strict));
    }
  }

  private static boolean canConvertToUnsafePointer(@NotNull GoType type, @NotNull GoExpression context) {
    GoType typeUnderlyingType = type.getUnderlyingType(context);
    return typeUnderlyingType instanceof GoPointerType ||
           GoTypeUtil.isUintptr(typeUnderlyingType, context);
  }

  @NotNull
  public static ThreeState isValidConstExpressionConversion(@NotNull GoExpression constExpr,
                                                            @NotNull GoType constExprType,
                                                            @NotNull GoType conversionType,
                                                            boolean strict) {
    // Without a computable value no range check is possible, so the result stays UNSURE.
    Value<?> constExprValue = constExpr.getValue();
    if (constExprValue == null) return ThreeState.UNSURE;

    ThreeState representable = isRepresentable(constExpr, constExprValue, constExprType, conversionType, strict);
    if (representable == ThreeState.YES) return ThreeState.YES;

    // An integer constant may become a string even when not representable, so string(65) is valid
    // although 65 is no string value.
    ThreeState integerToString =
      ThreeState.fromBoolean(GoTypeUtil.isIntegerType(constExprType.getUnderlyingType(constExpr), constExpr) &&
                             GoTypeUtil.isString(conversionType.getUnderlyingType(constExpr), constExpr));
    if (integerToString == ThreeState.YES) return ThreeState.YES;

    // Only a definite NO from the representability check reaches NO; an unsure one keeps the whole
    // answer unsure.
    if (representable == ThreeState.UNSURE || integerToString == ThreeState.UNSURE) return ThreeState.UNSURE;
    return ThreeState.NO;
  }

  @NotNull
  public static ThreeState isRepresentable(@NotNull GoExpression constExpr,
                                           @NotNull Value<?> constExprValue,
                                           @NotNull GoType constExprType,
                                           @NotNull GoType targetType,
                                           boolean strict) {
    // Checks run on underlying types, so a named type such as type Celsius float64 is treated as
    // float64.
    targetType = targetType.getUnderlyingType(constExpr);
    if (targetType instanceof GoCType) return ThreeState.UNSURE;
    // An interface target accepts the constant only if the constant's type implements it.
    if (targetType instanceof GoInterfaceType) {
      return ThreeState.fromBoolean(GoTypeUtil.isImplementsInterface((GoInterfaceType)targetType, constExprType, strict, constExpr));
    }

    constExprType = constExprType.getUnderlyingType(constExpr);

    if (GoTypeUtil.isBoolean(constExprType, constExpr)) {
      return ThreeState.fromBoolean(GoTypeUtil.isBoolean(targetType, constExpr));
    }
    else if (GoTypeUtil.isString(constExprType, constExpr)) {
      return ThreeState.fromBoolean(GoTypeUtil.isString(targetType, constExpr) ||
                                    GoTypeUtil.isByteSlice(targetType, constExpr) ||
                                    GoTypeUtil.isRuneSlice(targetType, constExpr));
    }

    if (GoTypeUtil.isIntegerType(constExprType, constExpr)) {
      // A missing integer reading of the value leaves the result UNSURE instead of guessing a
      // range.
      Long integerValue = constExprValue.getInteger();
      if (integerValue == null) return ThreeState.UNSURE;

      if (GoTypeUtil.isIntegerType(targetType, constExpr)) {
        return checkIntegerToInteger(integerValue, targetType, constExpr);
      }
      else if (GoTypeUtil.isTypedFloatType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkIntegerToFloat(integerValue, GoTypeUtil.isFloat32(targetType, constExpr)));
      }
      else if (GoTypeUtil.isTypedComplexType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkIntegerToFloat(integerValue, GoTypeUtil.isComplex64(targetType, constExpr)));
      }
    }

    if (GoTypeUtil.isFloatType(constExprType, constExpr)) {
      // Float constants are read as Java doubles, so precision beyond a double is not modelled.
      Double doubleValue = constExprValue.getDouble();
      if (doubleValue == null) return ThreeState.UNSURE;

      if (GoTypeUtil.isIntegerType(targetType, constExpr)) {
        return checkFloatToInteger(doubleValue, targetType, constExpr);
      }
      else if (GoTypeUtil.isTypedFloatType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkFloatToFloat(doubleValue, GoTypeUtil.isFloat32(targetType, constExpr)));
      }
      else if (GoTypeUtil.isTypedComplexType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkFloatToFloat(doubleValue, GoTypeUtil.isComplex64(targetType, constExpr)));
      }
    }

    if (GoTypeUtil.isComplexType(constExprType, constExpr)) {
      Complex complexValue = constExprValue.getComplex();
      if (complexValue == null) return ThreeState.UNSURE;

      if (GoTypeUtil.isIntegerType(targetType, constExpr)) {
        // Only a complex constant with a zero imaginary part may become an integer: 4+0i is
        // checked as 4.0, while 4+1i is NO.
        return complexValue.im() == 0 ? checkFloatToInteger(complexValue.re(), targetType, constExpr) : ThreeState.NO;
      }
      else if (GoTypeUtil.isTypedFloatType(targetType, constExpr)) {
        return complexValue.im() == 0 ? ThreeState.fromBoolean(checkFloatToFloat(complexValue.re(),
                                                                                 GoTypeUtil.isFloat32(targetType, constExpr))) : ThreeState.NO;
      }
      else if (GoTypeUtil.isTypedComplexType(targetType, constExpr)) {
        // For complex targets each part is checked separately, and for complex64 both parts must
        // stay finite as float32.
        boolean componentsCheck = checkFloatToFloat(complexValue.re(), GoTypeUtil.isComplex64(targetType, constExpr)) &&
                                  checkFloatToFloat(complexValue.im(), GoTypeUtil.isComplex64(targetType, constExpr));
        return ThreeState.fromBoolean(componentsCheck);
      }
    }

    // Any source and target pairing not handled above, such as a bool constant to an integer, is
    // rejected.
    return ThreeState.NO;
  }

  @NotNull
  private static ThreeState checkIntegerToInteger(long integerConstValue,
                                                  @NotNull GoType integerTargetType,
                                                  @Nullable PsiElement context) {
    // Limits come as an inclusive pair; with limits (-128, 127) the value 300 gives NO and 127
    // gives YES, while unknown limits give UNSURE.
    Pair<Long, Long> limits = GoTypeUtil.getIntegerTypeLimits(integerTargetType, context);
    if (limits == null) return ThreeState.UNSURE;
    return ThreeState.fromBoolean(limits.first <= integerConstValue && integerConstValue <= limits.second);
  }

  private static boolean checkIntegerToFloat(long integerConstValue, boolean targetIsFloat32) {
    return targetIsFloat32 && Float.isFinite(integerConstValue) || Double.isFinite((double)integerConstValue);
  }

  @NotNull
  private static ThreeState checkFloatToInteger(double floatConstValue,
                                                @NotNull GoType integerTargetType,
                                                @Nullable PsiElement context) {
    // Casting to long drops the fraction: 3.0 becomes 3 and compares equal, 3.5 becomes 3 and
    // differs, so NO follows.
    long integerValue = (long)floatConstValue;
    if (floatConstValue != (double)integerValue) return ThreeState.NO;

    return checkIntegerToInteger(integerValue, integerTargetType, context);
  }

  private static boolean checkFloatToFloat(double floatConstValue, boolean targetIsFloat32) {
    // Only float32 targets can overflow here: (float)1e39 becomes infinity and fails, while
    // float64 targets always pass.
    return !targetIsFloat32 || Float.isFinite((float)floatConstValue);
  }

  private static boolean isValidNonConstExpressionConversion(@NotNull GoExpression expr,
                                                             @NotNull GoType exprType,
                                                             @NotNull GoType conversionType,
                                                             boolean strict) {
    // Assignability covers identical and interface cases; nil converts only to types that may be
    // compared with nil, such as pointers or maps.
    if (GoTypeUtil.isAssignable(conversionType, exprType, expr, strict) ||
        (GoExpressionUtil.isNil(expr) && GoTypeUtil.isAllowedComparingToNil(conversionType, expr))) {
      return true;
    }

    GoType exprUnderlyingType = exprType.getUnderlyingType(expr);
    GoType conversionUnderlyingType = conversionType.getUnderlyingType(expr);
    // Types with identical underlying types convert freely, for example between two named struct
    // types with the same fields.
    if (GoTypeUtil.identical(exprUnderlyingType, conversionUnderlyingType, strict, true, expr)) return true;

    // Unnamed pointer types convert when their base types share an underlying type, with aliases
    // of pointer types followed first.
    GoType exprPtrTypeBaseType = getBaseTypeIfPointerOrPointerAlias(exprType, expr);
    GoType conversionPtrTypeBaseType = getBaseTypeIfPointerOrPointerAlias(conversionType, expr);
    boolean isIdenticalPtrBaseTypes = exprPtrTypeBaseType != null &&
                                      conversionPtrTypeBaseType != null &&
                                      GoTypeUtil.identical(exprPtrTypeBaseType.getUnderlyingType(expr),
                                                           conversionPtrTypeBaseType.getUnderlyingType(expr),
                                                           strict, true, expr);
    if (isIdenticalPtrBaseTypes) return true;

    // Any integer or float type converts to any other integer or float type; values may be
    // truncated, which is not checked here.
    boolean isBothIntegerOrFloat = (GoTypeUtil.isIntegerType(exprUnderlyingType, expr) || GoTypeUtil.isFloatType(exprUnderlyingType, expr)) &&
                                   (GoTypeUtil.isIntegerType(conversionUnderlyingType, expr) || GoTypeUtil.isFloatType(conversionUnderlyingType, expr));
    if (isBothIntegerOrFloat) return true;

    if (GoTypeUtil.isComplexType(exprUnderlyingType, expr) && GoTypeUtil.isComplexType(conversionUnderlyingType, expr)) return true;

    // Integers, byte slices and rune slices all convert to string types.
    boolean isValidToString = GoTypeUtil.isString(conversionUnderlyingType, expr) &&
                              (GoTypeUtil.isIntegerType(exprUnderlyingType, expr) ||
                               GoTypeUtil.isByteSlice(exprUnderlyingType, expr) ||
                               GoTypeUtil.isRuneSlice(exprUnderlyingType, expr));
    if (isValidToString) return true;

    // The last rule is the reverse of the string one: a string converts to byte or rune slices.
    return GoTypeUtil.isString(exprUnderlyingType, expr) && (GoTypeUtil.isByteSlice(conversionUnderlyingType, expr) ||
                                                             GoTypeUtil.isRuneSlice(conversionUnderlyingType, expr));
  }

  /**
   * Returns the base type only for a pointer type or an alias chain ending in one: with type P =
   * *T it returns T, while a defined type Q *T or an unresolvable reference yields null.
   */
  @Nullable
  private static GoType getBaseTypeIfPointerOrPointerAlias(@NotNull GoType type, @Nullable PsiElement context) {
    // follow type aliases until a pointer type is reached
    while (type != null && !(type instanceof GoPointerType)) {
      PsiElement resolve = type.resolve(context);
      GoTypeSpec typeSpec = resolve instanceof GoTypeSpec ? (GoTypeSpec)resolve : null;
      // A non-alias type spec or a failed resolve ends the loop with null, so only aliases are
      // followed.
      type = typeSpec != null && typeSpec.isTypeAlias() ? typeSpec.getSpecType().getType() : null;
    }
    // The loop exits with either null or a pointer type, so the cast is always valid.
    return type != null ? ((GoPointerType)type).getType() : null;
  }
}
