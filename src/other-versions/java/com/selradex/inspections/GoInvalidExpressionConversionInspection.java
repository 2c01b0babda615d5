/*
 * Reports Go conversions such as T(x) whose single argument cannot become the target type, and
 * exposes the conversion rules as static helpers that return a three-valued answer. The visitor
 * sends call, builtin-call and conversion nodes into one check. That check keeps only real
 * conversions with exactly one argument, resolves both types and asks isValidConversion.
 * isValidConversion handles unsafe pointer cases first, then sends constants to the
 * representability rules and other operands to the structural rules. UNSURE propagates wherever a
 * value, a type limit or a C type cannot be judged, and only a definite NO produces a warning.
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
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.Complex;
import com.selradex.util.Value;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.psi.impl.GoExpressionUtil.isNil;
import static com.selradex.psi.impl.GoTypeUtil.*;

/**
 * The inspection keeps no state; all of its work happens in the visitor built below, and the
 * public static rule methods take their resolution context as an argument.
 */
public class GoInvalidExpressionConversionInspection extends GoInspectionBase {
  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // A new anonymous visitor is returned on each call, and all findings go to the given holder.
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        super.visitCallExpr(o);
        // Plain calls are passed here too; the isConversionExpression test in the helper drops
        // those that are not conversions.
        visitConversionExpression(o, o.getArgumentList().getExpressionList());
      }

      @Override
      public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr o) {
        super.visitBuiltinCallExpr(o);
        visitConversionExpression(o, o.getBuiltinArgumentList().getExpressionList());
      }

      @Override
      public void visitConversionExpr(@NotNull GoConversionExpr o) {
        super.visitConversionExpr(o);
        // A conversion node holds one operand, so it is wrapped as a one-item list and shares the
        // helper with the call forms.
        visitConversionExpression(o, Collections.singletonList(o.getExpression()));
      }

      private void visitConversionExpression(@NotNull GoExpression expr, @NotNull List<GoExpression> args) {
        if (!GoPsiUtil.isConversionExpression(expr)) return;

        // The expression's own type serves as the conversion target, which is compared below
        // against the single argument's type.
        GoType conversionType = expr.getGoType(null);
        if (conversionType == null) return;

        // getOnlyItem yields null unless the list has exactly one element, so conversions with
        // zero or several arguments are not reported here.
        GoExpression arg = ContainerUtil.getOnlyItem(args);
        GoType argType = arg != null ? arg.getGoType(null) : null;
        if (argType == null) return;

        // Only a definite NO is reported; UNSURE, for example from a C type or an unevaluated
        // constant, stays silent. strict is false on this path.
        if (isValidConversion(arg, argType, conversionType, false) == ThreeState.NO) {
          String argTypeText = argType.getText();
          String conversionTypeText = conversionType.getText();
          // The detailed message quoting both types is used only when both texts are non-empty;
          // otherwise the generic message avoids printing empty code spans.
          GoInspectionMessage message = argTypeText != null && !argTypeText.isEmpty() &&
                                        conversionTypeText != null && !conversionTypeText.isEmpty()
                                        ? message("go.inspection.problem.cannot.convert.expression", code(argTypeText), code(conversionTypeText))
                                        : message("go.inspection.problem.invalid.conversion");
          holder.registerProblem(expr, message);
        }
      }
    };
  }

  @NotNull
  public static ThreeState isValidConversion(@NotNull GoExpression expressionOrNil,
                                             @Nullable GoType expressionType,
                                             @Nullable GoType conversionType,
                                             boolean strict) {
    // The expression itself serves as the context for resolving types and aliases.
    return isValidConversion(expressionOrNil, expressionType, conversionType, strict, expressionOrNil);
  }

  @NotNull
  public static ThreeState isValidConversion(@Nullable GoTypeOwner expressionOrNil,
                                             @Nullable GoType expressionType,
                                             @Nullable GoType conversionType,
                                             boolean strict,
                                             @Nullable PsiElement context) {
    // Missing type information gives UNSURE rather than a verdict.
    if (expressionType == null || conversionType == null) return ThreeState.UNSURE;

    // unsafe pointer rules come first and bypass the constant and structural checks. A target
    // unsafe pointer accepts nil, any pointer or a uintptr-based type, and the reverse direction
    // accepts only pointer or uintptr targets. A side whose underlying type is a C type gives
    // UNSURE.
    if (isUnsafePointerType(conversionType, context)) {
      return expressionType.getUnderlyingType(context) instanceof GoCType
             ? ThreeState.UNSURE
             : ThreeState.fromBoolean(isNil(expressionOrNil) || canConvertToUnsafePointer(expressionType, context));
    }
    else if (isUnsafePointerType(expressionType, context)) {
      return conversionType.getUnderlyingType(context) instanceof GoCType
             ? ThreeState.UNSURE
             : ThreeState.fromBoolean(canConvertToUnsafePointer(conversionType, context));
    }

    // tryCast returns null for a type owner that is not an expression, which sends it to the
    // non-constant rules.
    GoExpression expression = ObjectUtils.tryCast(expressionOrNil, GoExpression.class);
    if (expression != null && expression.isConstant()) {
      return isValidConstExpressionConversion(expression, expressionType, conversionType, strict);
    }
    else {
      return ThreeState.fromBoolean(isValidNonConstExpressionConversion(expressionOrNil, expressionType, conversionType, strict, context));
    }
  }

  /**
   * The type is resolved to its underlying type first, so a named type whose underlying type is a
   * pointer or uintptr also qualifies.
   */
  private static boolean canConvertToUnsafePointer(@NotNull GoType type, @Nullable PsiElement context) {
    GoType underlyingType = type.getUnderlyingType(context);
    return underlyingType instanceof GoPointerType || isUintptr(underlyingType, context);
  }

  @NotNull
  public static ThreeState isValidConstExpressionConversion(@NotNull GoExpression constExpr,
                                                            @NotNull GoType constExprType,
                                                            @NotNull GoType conversionType,
                                                            boolean strict) {
    // A constant whose value could not be evaluated cannot be range-checked, so the answer is
    // UNSURE.
    Value<?> constExprValue = constExpr.getValue();
    if (constExprValue == null) return ThreeState.UNSURE;

    ThreeState representable = isRepresentable(constExpr, constExprValue, constExprType, conversionType, strict);
    if (representable == ThreeState.YES) return ThreeState.YES;

    // An integer constant may convert to a string whatever its value, so this accepts even when
    // the representability check failed.
    ThreeState integerToString = ThreeState.fromBoolean(isIntegerType(constExprType.getUnderlyingType(constExpr), constExpr) &&
                                                        isString(conversionType.getUnderlyingType(constExpr), constExpr));
    if (integerToString == ThreeState.YES) return ThreeState.YES;

    // The result is NO only when representability gave a definite NO, because integerToString
    // comes from a boolean and is never UNSURE.
    return representable != ThreeState.UNSURE && integerToString != ThreeState.UNSURE ? ThreeState.NO : ThreeState.UNSURE;
  }

  @NotNull
  public static ThreeState isRepresentable(@NotNull GoExpression constExpr,
                                           @NotNull Value<?> constExprValue,
                                           @NotNull GoType constExprType,
                                           @NotNull GoType targetType,
                                           boolean strict) {
    // Both sides are compared by underlying type, so a defined type over int behaves like int.
    targetType = targetType.getUnderlyingType(constExpr);
    if (targetType instanceof GoCType) return ThreeState.UNSURE;

    if (targetType instanceof GoInterfaceType) {
      return ThreeState.fromBoolean(isImplementsInterface((GoInterfaceType)targetType, constExprType, strict, constExpr));
    }

    constExprType = constExprType.getUnderlyingType(constExpr);
    // Each constant kind maps to the target kinds it may become; combinations that no branch
    // matches fall through to the final NO.
    if (isBoolean(constExprType, constExpr)) {
      return ThreeState.fromBoolean(isBoolean(targetType, constExpr));
    }
    else if (isString(constExprType, constExpr)) {
      return ThreeState.fromBoolean(isString(targetType, constExpr) ||
                                    isByteSlice(targetType, constExpr) ||
                                    isRuneSlice(targetType, constExpr));
    }
    else if (isIntegerType(constExprType, constExpr)) {
      // A null integer value means the constant cannot be checked as an integer, which gives
      // UNSURE.
      Long integerValue = constExprValue.getInteger();
      if (integerValue == null) return ThreeState.UNSURE;

      if (isIntegerType(targetType, constExpr)) {
        return checkIntegerToInteger(integerValue, targetType, constExpr);
      }
      else if (isTypedFloatType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkIntegerToFloat(integerValue, isFloat32(targetType, constExpr)));
      }
      else if (isTypedComplexType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkIntegerToFloat(integerValue, isComplex64(targetType, constExpr)));
      }
    }
    // This block is also reached by an integer constant whose target matched none of the branches
    // above.
    if (isFloatType(constExprType, constExpr)) {
      Double doubleValue = constExprValue.getDouble();
      if (doubleValue == null) return ThreeState.UNSURE;

      if (isIntegerType(targetType, constExpr)) {
        return checkFloatToInteger(doubleValue, targetType, constExpr);
      }
      else if (isTypedFloatType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkFloatToFloat(doubleValue, isFloat32(targetType, constExpr)));
      }
      else if (isTypedComplexType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkFloatToFloat(doubleValue, isComplex64(targetType, constExpr)));
      }
    }
    if (isComplexType(constExprType, constExpr)) {
      Complex complexValue = constExprValue.getComplex();
      if (complexValue == null) return ThreeState.UNSURE;

      if (isIntegerType(targetType, constExpr)) {
        // A complex constant converts to a real type only when its imaginary part is exactly zero:
        // 2+0i into an integer type is range-checked as 2, while 2+1i gives NO.
        return complexValue.im() == 0.0 ? checkFloatToInteger(complexValue.re(), targetType, constExpr) : ThreeState.NO;
      }
      else if (isTypedFloatType(targetType, constExpr)) {
        return complexValue.im() == 0.0 ? ThreeState.fromBoolean(checkFloatToFloat(complexValue.re(), isFloat32(targetType, constExpr)))
                                        : ThreeState.NO;
      }
      else if (isTypedComplexType(targetType, constExpr)) {
        // For complex64 targets each part must fit a float32 on its own.
        return ThreeState.fromBoolean(
          checkFloatToFloat(complexValue.re(), isComplex64(targetType, constExpr)) &&
          checkFloatToFloat(complexValue.im(), isComplex64(targetType, constExpr))
        );
      }
    }
    return ThreeState.NO;
  }

  @NotNull
  private static ThreeState checkIntegerToInteger(long integerConstValue, @NotNull GoType integerTargetType, @Nullable PsiElement context) {
    // Null limits mean the range of the target is unknown, so UNSURE. The bounds are inclusive:
    // with limits (0, 255), 255 gives YES and 256 gives NO.
    Pair<Long, Long> limits = getIntegerTypeLimits(integerTargetType, context);
    if (limits == null) return ThreeState.UNSURE;
    return ThreeState.fromBoolean(limits.first <= integerConstValue && integerConstValue <= limits.second);
  }

  private static boolean checkIntegerToFloat(long integerConstValue, boolean targetIsFloat32) {
    return targetIsFloat32 && Float.isFinite(integerConstValue) || Double.isFinite(integerConstValue);
  }

  @NotNull
  private static ThreeState checkFloatToInteger(double floatConstValue, @NotNull GoType integerTargetType, @Nullable PsiElement context) {
    // Truncating to long and comparing back rejects fractional values: 3.0 becomes 3 and is
    // range-checked, while 3.5 becomes 3, differs from the original, and gives NO.
    long integerValue = (long)floatConstValue;
    if (floatConstValue != integerValue) return ThreeState.NO;
    return checkIntegerToInteger(integerValue, integerTargetType, context);
  }

  private static boolean checkFloatToFloat(double floatConstValue, boolean targetIsFloat32) {
    // Only float32 targets can overflow here: 1e39 cast to float becomes infinity and is rejected,
    // while any double passes for a 64-bit target.
    return !targetIsFloat32 || Float.isFinite((float)floatConstValue);
  }

  private static boolean isValidNonConstExpressionConversion(@Nullable GoTypeOwner expression,
                                                             @NotNull GoType expressionType,
                                                             @NotNull GoType conversionType,
                                                             boolean strict,
                                                             @Nullable PsiElement context) {
    // The rules below are tried in order and the first match accepts. nil is accepted for any
    // target type that may be compared with nil.
    if (isAssignable(conversionType, expressionType, context, strict) ||
        isNil(expression) && isAllowedComparingToNil(conversionType, context)) {
      return true;
    }

    GoType exprUnderlyingType = expressionType.getUnderlyingType(context);
    GoType conversionUnderlyingType = conversionType.getUnderlyingType(context);

    // Identical underlying types allow conversion between distinct named types that share one
    // structure.
    if (identical(exprUnderlyingType, conversionUnderlyingType, strict, true, context)) {
      return true;
    }

    // Pointer conversions compare the underlying types of the pointed-to types, so *A converts to
    // *B when A and B share an underlying type, and this also holds through pointer aliases.
    GoType exprPtrTypeBaseType = getBaseTypeIfPointerOrPointerAlias(expressionType, context);
    GoType conversionPtrTypeBaseType = getBaseTypeIfPointerOrPointerAlias(conversionType, context);
    boolean isIdenticalPtrBaseTypes = exprPtrTypeBaseType != null &&
                                      conversionPtrTypeBaseType != null &&
                                      identical(exprPtrTypeBaseType.getUnderlyingType(context), conversionPtrTypeBaseType.getUnderlyingType(context),
                                                strict, true, context);
    if (isIdenticalPtrBaseTypes) {
      return true;
    }

    // Any mix of integer and float types converts, with no range check because the value is not
    // constant.
    boolean isBothIntegerOrFloat = (isIntegerType(exprUnderlyingType, context) || isFloatType(exprUnderlyingType, context)) &&
                                   (isIntegerType(conversionUnderlyingType, context) || isFloatType(conversionUnderlyingType, context));
    if (isBothIntegerOrFloat) {
      return true;
    }

    if (isComplexType(exprUnderlyingType, context) && isComplexType(conversionUnderlyingType, context)) {
      return true;
    }

    // Non-constant integers, byte slices and rune slices may become strings; the final rule allows
    // the reverse only from string to a byte or rune slice.
    boolean isValidToString = isString(conversionUnderlyingType, context) &&
                              (isIntegerType(exprUnderlyingType, context) ||
                               isByteSlice(exprUnderlyingType, context) ||
                               isRuneSlice(exprUnderlyingType, context));
    if (isValidToString) {
      return true;
    }

    return isString(exprUnderlyingType, context) &&
           (isByteSlice(conversionUnderlyingType, context) ||
            isRuneSlice(conversionUnderlyingType, context));
  }

  @Nullable
  private static GoType getBaseTypeIfPointerOrPointerAlias(@NotNull GoType type, @Nullable PsiElement context) {
    // follow type aliases until a pointer type is reached
    while (type != null && !(type instanceof GoPointerType)) {
      // Each non-pointer step must resolve to a type spec that is an alias. A defined type such as
      // type Q *T, or anything that does not resolve, ends the loop with null.
      PsiElement resolve = type.resolve(context);
      GoTypeSpec typeSpec = resolve instanceof GoTypeSpec ? (GoTypeSpec)resolve : null;
      type = typeSpec != null && typeSpec.isTypeAlias() ? typeSpec.getSpecType().getType() : null;
    }
    // For type P = *T, P resolves to an alias whose spec type is *T, so T is returned; a direct *T
    // returns T at once.
    return type != null ? ((GoPointerType)type).getType() : null;
  }
}
