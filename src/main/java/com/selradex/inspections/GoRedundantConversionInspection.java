/*
 * Flags Go type conversions that add nothing, either because the target type is identical to the
 * operand's type or because the operand alone would already fit where the expression is used. A
 * quick fix deletes the conversion. The visitor maps three syntax shapes onto checkConversion,
 * passing the node to highlight, the conversion type and the operand's type owner: ordinary calls,
 * builtin-style calls and explicit conversion expressions. Identical types are reported straight
 * away. Otherwise the operand must pass numeric signedness, float and size checks and then the
 * expected-type checks at the use site. Fix walks up from the highlighted node to the enclosing
 * conversion and replaces it with a reparsed copy of the kept text.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoSizes;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.util.GoTargetSystem;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRedundantConversionInspection extends GoInspectionBase {
  /**
   * Names shown for the quick fix; registerProblem picks the second when an identical-type
   * conversion has a floating or complex operand.
   */
  public static final String DELETE_CONVERSION_FIX = "Delete conversion";
  public static final String DELETE_CONVERSION_CHANGES_SEMANTICS_FIX = "Delete conversion (changes semantics)";

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr e) {
        // getTypeIfConversion gives null for calls that aren't conversions, and a call with no
        // arguments gives a null owner; checkConversion returns early in either case.
        checkConversion(e, e.getExpression(), GoPsiUtil.getTypeIfConversion(e), ContainerUtil.getFirstItem(e.getArgumentList().getExpressionList()));
      }

      @Override
      public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr builtinCallExpr) {
        GoBuiltinArgumentList argumentList = builtinCallExpr.getBuiltinArgumentList();
        GoType type = argumentList.getType();
        // When the builtin's argument list holds a type, that type's reference is resolved and
        // used as the operand's type owner; a failed resolve or a non-owner result becomes null
        // and ends the check.
        if (type != null) {
          GoTypeReferenceExpression expression = type.getTypeReferenceExpression();
          PsiElement resolve = expression != null ? expression.resolve(null) : null;
          checkConversion(builtinCallExpr, builtinCallExpr.getExpression(), GoPsiUtil.getTypeIfConversion(builtinCallExpr),
                          ObjectUtils.tryCast(resolve, GoTypeOwner.class));
        }
        else {
          checkConversion(builtinCallExpr, builtinCallExpr.getExpression(), GoPsiUtil.getTypeIfConversion(builtinCallExpr),
                          ContainerUtil.getFirstItem(argumentList.getExpressionList()));
        }
      }

      @Override
      public void visitConversionExpr(@NotNull GoConversionExpr conversionExpr) {
        // The written type is both the highlighted node and the target type.
        checkConversion(conversionExpr, conversionExpr.getType(), conversionExpr.getType(), conversionExpr.getExpression());
      }

      private void checkConversion(@NotNull GoExpression expression,
                                   @NotNull PsiElement elementToReport,
                                   @Nullable GoType conversionType,
                                   @Nullable GoTypeOwner typeOwner) {
        // Conversions involving types for which isCType holds are never judged, on either side.
        if (conversionType == null || typeOwner == null || GoTypeUtil.isCType(conversionType, expression)) return;

        GoType expressionType = typeOwner.getGoType(null);
        if (expressionType == null || GoTypeUtil.isCType(expressionType, expression)) return;
        // Identical types are reported before any of the guards below, so none of those exceptions
        // apply to them.
        if (isIdentical(conversionType, expressionType, expression)) {
          registerProblem(elementToReport, isFloatingType(expressionType, expression));
          return;
        }
        // In a var or const spec with no declared type, the conversion decides the declared name's
        // type, as in var x = int64(5), so it is kept.
        if (isInVarSpecWithoutType(expression)) return;
        // An untyped numeric operand that failed the identical check, like 1 in float64(1), is
        // never reported.
        if (expressionType instanceof GoLightType.LightUntypedNumericType) return;
        if (GoExpressionUtil.isNil(typeOwner)) return;

        GoType underlyingExpressionType = expressionType.getUnderlyingType(typeOwner);
        GoType underlyingConversionType = conversionType.getUnderlyingType(typeOwner);

        // a numeric conversion is only redundant if it can't change signedness, float-ness or size
        if (GoTypeUtil.isNumericType(underlyingExpressionType, typeOwner) && GoTypeUtil.isNumericType(underlyingConversionType, typeOwner)) {
          // For example, uint32 converted to int64 returns here, because exactly one side is
          // unsigned.
          if (GoTypeUtil.isUintType(underlyingExpressionType, typeOwner)
              != GoTypeUtil.isUintType(underlyingConversionType, typeOwner)) return;
          // float64 to int returns here, while int to float64 passes this step.
          if (GoTypeUtil.isFloatType(underlyingExpressionType, typeOwner) && !GoTypeUtil.isFloatType(underlyingConversionType, typeOwner)) return;
          // Sizes come from the module's target system, so the outcome can differ between targets.
          GoSizes sizes = GoSizes.forTarget(GoTargetSystem.forModule(GoUtil.module(typeOwner)));

          // Narrowing returns, for example int64 to int32 (8 bytes down to 4).
          if (sizes.sizeOf(underlyingConversionType, typeOwner) < sizes.sizeOf(underlyingExpressionType, typeOwner)) return;
          // Mixing fixed-size and target-sized types returns even when the sizes match, for
          // example int32 to int on a 32-bit target.
          if (sizes.isBasicTypeWithFixedSize(underlyingConversionType, typeOwner)
              != sizes.isBasicTypeWithFixedSize(underlyingExpressionType, typeOwner)) return;
        }

        // The conversion is reported only if the expected types accept the operand's own type and
        // include no interface or untyped builtin type.
        GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(expression);
        ResolveState resolveState = GoPsiImplUtil.createContextOnElement(typeOwner);
        if (!expectedTypes.containInterfaceType(resolveState) &&
            !expectedTypes.containUntypedBuiltinType(resolveState) &&
            expectedTypes.areCompatibleWith(expressionType, typeOwner, true, false, resolveState)) {
          registerProblem(elementToReport, false);
        }
      }

      // Types that GoTypeUtil.identical treats as identical count, except for an untyped operand
      // inside a const spec.
      private boolean isIdentical(@NotNull GoType conversionType, @NotNull GoType expressionType, @NotNull PsiElement context) {
        if (!GoTypeUtil.identical(conversionType, expressionType, true, context)) return false;
        // inside a constant declaration, converting an untyped value gives it a type, so it isn't redundant
        boolean isInConstant = PsiTreeUtil.getParentOfType(context, GoConstSpec.class) != null;
        return !isInConstant || !(expressionType instanceof GoLightType.LightUntypedType);
      }

      private boolean isFloatingType(@NotNull GoType type, @Nullable GoTypeOwner context) {
        return GoTypeUtil.isComplexType(type, context) || GoTypeUtil.isFloatType(type, context);
      }

      private boolean isInVarSpecWithoutType(@NotNull GoExpression expression) {
        // The nearest enclosing function literal, call or index expression stops the search, so a
        // conversion nested in one of them counts as outside any spec.
        GoCompositeElement parent = PsiTreeUtil.getParentOfType(expression, GoFunctionLit.class, GoCallExpr.class, GoIndexOrSliceExpr.class, GoVarOrConstSpec.class);
        if (parent instanceof GoVarOrConstSpec && ((GoVarOrConstSpec)parent).getType() == null) return true;
        return false;
      }
      
      private void registerProblem(@NotNull PsiElement e, boolean changesSemantics) {
        GoInspectionMessage message = changesSemantics ? message("go.inspection.problem.possibly.redundant.type.conversion")
                                                       : message("go.inspection.problem.redundant.type.conversion");
        // Reports that may change semantics use a weak warning, filtered through
        // nonDefaultHighlightingType; the others are greyed out like unused code.
        ProblemHighlightType symbol = changesSemantics ? nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, e) 
                                                       : ProblemHighlightType.LIKE_UNUSED_SYMBOL;
        holder.registerProblem(e, message, symbol, new Fix(changesSemantics ? DELETE_CONVERSION_CHANGES_SEMANTICS_FIX : DELETE_CONVERSION_FIX));
      }
    };
  }
  
  /**
   * Applied to the node registerProblem highlighted: the callee or the type, never the whole
   * conversion.
   */
  private static class Fix extends LocalQuickFixBase {
    protected Fix(@NotNull String name) {
      super(name);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement startElement = descriptor.getStartElement();
      // Returns without change when the file was edited after the problem was reported and the
      // element is stale.
      if (!startElement.isValid()) return;

      // Walks up from the highlighted node to the conversion it belongs to; any other enclosing
      // node means nothing is done.
      PsiElement e = PsiTreeUtil.getParentOfType(startElement, GoCallExpr.class, GoBuiltinCallExpr.class, GoConversionExpr.class);
      if (e == null || !e.isValid()) return;

      if (e instanceof GoCallExpr) {
        PsiElement replacement = ContainerUtil.getFirstItem(((GoCallExpr)e).getArgumentList().getExpressionList());
        if (replacement != null) {
          // Only the first argument is kept; its text is reparsed into a new expression, which
          // then replaces the whole call.
          e.replace(GoElementFactory.createExpression(project, replacement.getText()));
        }
      }
      else if (e instanceof GoBuiltinCallExpr) {
        GoBuiltinArgumentList argumentList = ((GoBuiltinCallExpr)e).getBuiltinArgumentList();
        GoType type = argumentList.getType();
        if (type != null) {
          // When the builtin's argument is a type, the type's text becomes the replacement,
          // matching the owner checkConversion resolved.
          e.replace(GoElementFactory.createExpression(project, type.getText()));
        }
        else {
          PsiElement replacement = ContainerUtil.getFirstItem(argumentList.getExpressionList());
          if (replacement != null) {
            e.replace(GoElementFactory.createExpression(project, replacement.getText()));
          }
        }
      }
      else if (e instanceof GoConversionExpr) {
        GoExpression replacement = ((GoConversionExpr)e).getExpression();
        if (replacement != null) {
          e.replace(GoElementFactory.createExpression(project, replacement.getText()));
        }
      }
    }
  }
}
