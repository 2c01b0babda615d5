package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Facts about expressions: nil, addressability, sameness.
 */
public class GoExpressionUtil {
  private GoExpressionUtil() {
  }

  /**
   * The predeclared nil: an expression naming it, or its declaration in the universe scope.
   */
  public static boolean isNil(@Nullable PsiElement element) {
    return isPredeclared(element, "nil");
  }

  /**
   * The predeclared true or false.
   */
  public static boolean isBooleanLiteral(@Nullable PsiElement element) {
    return isPredeclared(element, "true") || isPredeclared(element, "false");
  }

  private static boolean isPredeclared(@Nullable PsiElement element, @NotNull String name) {
    PsiElement e = element instanceof GoExpression ? GoPsiImplUtil.unwrapParentheses((GoExpression)element) : element;
    if (e instanceof GoReferenceExpression) {
      GoReferenceExpression reference = (GoReferenceExpression)e;
      if (reference.getQualifier() != null || !name.equals(reference.getText())) return false;
      PsiElement target = reference.resolve();
      return target == null || GoPsiImplUtil.builtin(target);
    }
    return e instanceof GoNamedElement && name.equals(((GoNamedElement)e).getName()) && GoPsiImplUtil.builtin(e) &&
           (e instanceof GoVarDefinition || e instanceof GoConstDefinition);
  }

  /**
   * The blank identifier _ as an expression.
   */
  public static boolean isBlankGoReferenceExpression(@Nullable GoExpression expression) {
    return expression instanceof GoReferenceExpression && ((GoReferenceExpression)expression).getQualifier() == null &&
           "_".equals(expression.getText());
  }

  /**
   * Addressable in the sense of the Go spec: a variable, a pointer indirection, a slice index, a
   * field of an addressable struct (or reached through a pointer), an element of an addressable
   * array. Map elements and composite literals are not. A name that cannot be resolved counts as
   * addressable, so that nothing is reported on it.
   */
  public static boolean isAddressable(@Nullable GoExpression expression) {
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    if (e instanceof GoUnaryExpr) return ((GoUnaryExpr)e).getMul() != null;
    if (e instanceof GoIndexOrSliceExpr) {
      if (e.getNode().findChildByType(GoTypes.COLON) != null) return false;
      GoExpression base = ((GoIndexOrSliceExpr)e).getExpression();
      GoType baseType = base != null ? base.getGoUnderlyingType(null) : null;
      if (baseType instanceof GoPointerType) return true;
      if (!(baseType instanceof GoArrayOrSliceType)) return false;
      return !((GoArrayOrSliceType)baseType).isArray() || isAddressable(base);
    }
    if (!(e instanceof GoReferenceExpression)) return false;
    PsiElement target = ((GoReferenceExpression)e).resolve();
    if (target == null) return true;
    if (target instanceof GoVarDefinition) return !GoPsiImplUtil.builtin(target);
    if (target instanceof GoParamDefinition || target instanceof GoReceiver) return true;
    if (!(target instanceof GoFieldDefinition) && !(target instanceof GoAnonymousFieldDefinition)) return false;
    GoQualifier qualifier = ((GoReferenceExpression)e).getQualifier();
    if (!(qualifier instanceof GoExpression)) return true;
    GoType qualifierType = ((GoExpression)qualifier).getGoUnderlyingType(null);
    return qualifierType instanceof GoPointerType || isAddressable((GoExpression)qualifier);
  }

  /**
   * &x is allowed: x is addressable, or a composite literal.
   */
  public static boolean canTakeAddressOf(@Nullable GoExpression expression) {
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    return e instanceof GoCompositeLit || isAddressable(e);
  }

  /**
   * Gives a second, boolean value that may be left out: v, ok = m[k], x.(T), <-ch.
   */
  public static boolean hasSecondBoolValueWhichCanBeOmitted(@Nullable GoExpression expression) {
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    return e instanceof GoTypeAssertionExpr || e instanceof GoUnaryExpr && ((GoUnaryExpr)e).getArrow() != null ||
           GoPsiImplUtil.isMapIndexExpr(e);
  }

  /**
   * The same expression written twice: alike in form (parentheses, spaces and comments aside),
   * with names that denote the same things.
   */
  public static boolean identical(@Nullable GoExpression left, @Nullable GoExpression right) {
    return left != null && right != null && sameTree(GoPsiImplUtil.unwrapParentheses(left), GoPsiImplUtil.unwrapParentheses(right));
  }

  private static boolean sameTree(@Nullable PsiElement left, @Nullable PsiElement right) {
    if (left == null || right == null) return left == right;
    if (left instanceof GoParenthesesExpr || right instanceof GoParenthesesExpr) {
      return sameTree(left instanceof GoParenthesesExpr ? ((GoParenthesesExpr)left).getExpression() : left,
                      right instanceof GoParenthesesExpr ? ((GoParenthesesExpr)right).getExpression() : right);
    }
    if (left.getClass() != right.getClass()) return false;
    if (left.getFirstChild() == null) return left.getText().equals(right.getText());
    if (left instanceof GoReferenceExpression && !Objects.equals(((GoReferenceExpression)left).resolve(), ((GoReferenceExpression)right).resolve())) {
      return false;
    }
    List<PsiElement> l = children(left), r = children(right);
    if (l.size() != r.size()) return false;
    for (int i = 0; i < l.size(); i++) {
      if (!sameTree(l.get(i), r.get(i))) return false;
    }
    return true;
  }

  /**
   * Passes the parts of the expression that keep it from being constant to the processor: the
   * outermost ones that are not operations on constants (in a + f(), f()). Stops when the
   * processor returns false.
   */
  public static boolean processNonConstantExpressions(@Nullable GoExpression expression, @NotNull Processor<GoExpression> processor) {
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    if (e == null) return true;
    List<GoExpression> operands = constantOperationOperands(e);
    if (operands == null) return isConstantLeaf(e) || processor.process(e);
    for (GoExpression operand : operands) {
      if (!processNonConstantExpressions(operand, processor)) return false;
    }
    return true;
  }

  /**
   * The operands of an operation that is constant when they are: operators other than &, * and
   * <-, and conversions to a type that has constants. Null for other expressions.
   */
  @Nullable
  private static List<GoExpression> constantOperationOperands(@NotNull GoExpression e) {
    if (e instanceof GoBinaryExpr) {
      List<GoExpression> operands = new ArrayList<>();
      for (PsiElement child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof GoExpression) operands.add((GoExpression)child);
      }
      return operands;
    }
    if (e instanceof GoUnaryExpr) {
      GoUnaryExpr unary = (GoUnaryExpr)e;
      boolean constantOperator = unary.getBitAnd() == null && unary.getMul() == null && unary.getArrow() == null;
      return constantOperator && unary.getExpression() != null ? List.of(unary.getExpression()) : null;
    }
    if (e instanceof GoConversionExpr) {
      GoConversionExpr conversion = (GoConversionExpr)e;
      return conversion.getExpression() != null && GoTypeUtil.isConstantType(conversion.getType(), e) ? List.of(conversion.getExpression()) : null;
    }
    if (e instanceof GoCallExpr && ((GoCallExpr)e).getArgumentList() != null) {
      GoCallExpr call = (GoCallExpr)e;
      GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
      PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
      List<GoExpression> arguments = call.getArgumentList().getExpressionList();
      if (target instanceof GoTypeSpec) return GoTypeUtil.isConstantType(((GoTypeSpec)target).getSpecType(), e) ? arguments : null;
      String name = target instanceof GoFunctionDeclaration && GoPsiImplUtil.builtin(target) ? ((GoFunctionDeclaration)target).getName() : null;
      if ("real".equals(name) || "imag".equals(name) || "complex".equals(name)) return arguments;
      if (("len".equals(name) || "cap".equals(name)) && arguments.size() == 1) {
        GoType type = arguments.get(0).getGoUnderlyingType(null);
        boolean array = type instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)type).isArray();
        return array ? List.of() : GoTypeUtil.isString(type, e) ? arguments : null;
      }
    }
    return null;
  }

  /**
   * A literal, or a name of a constant; names and calls that cannot be resolved count as constant,
   * so that nothing is reported on them, and so do the functions of package unsafe.
   */
  private static boolean isConstantLeaf(@NotNull GoExpression e) {
    if (e instanceof GoLiteral || e instanceof GoStringLiteral) return true;
    GoExpression reference = e instanceof GoCallExpr ? GoPsiImplUtil.unwrapParentheses(((GoCallExpr)e).getExpression()) : e;
    if (!(reference instanceof GoReferenceExpression)) return false;
    PsiElement target = ((GoReferenceExpression)reference).resolve();
    if (e instanceof GoCallExpr) return target == null || GoPsiImplUtil.isUnsafeFile(target.getContainingFile());
    return target == null || target instanceof GoConstDefinition;
  }

  @NotNull
  private static List<PsiElement> children(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace) && !(child instanceof PsiComment) && child.getTextLength() > 0) result.add(child);
    }
    return result;
  }
}
