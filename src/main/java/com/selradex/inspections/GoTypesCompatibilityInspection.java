/*
 * Reports Go type mismatches found by an inspection visitor: call arguments, `for` and `if`
 * conditions, range expressions, expression-switch cases, return values, and expressions placed in
 * a code fragment that carries an expected type. Each check asks GoTypeUtil for the expected types
 * of an expression and runs the compatibility check. On failure it builds a GoInspectionMessage
 * and registers it with the holder, mostly through registerProblemWithAdditionalInfoAndFixes. That
 * method gathers quick fixes from the surrounding call, return, assignment or var spec and adds an
 * HTML explanation for interface-implementation failures. Shared presentation helpers add an
 * import path to type names only when the actual and expected types would otherwise print the
 * same.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoHtmlInspectionMessageAdapter;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedType;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypeCompatibilityInfo;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypeImpl;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.psi.impl.expectedTypes.GoStringLikeExpectedType;
import com.selradex.psi.impl.typesCompatibility.GoDoesNotImplementInterfaceDetails;
import com.selradex.psi.impl.typesCompatibility.GoSimpleIncompatibilityDetails;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.quickfix.GoAddMissingReturnValuesQuickFix;
import com.selradex.quickfix.GoChangeParametersQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInAssignmentQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInCallQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInReturnQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInVarSpecQuickFix;
import com.selradex.quickfix.GoChangeResultParametersQuickFix;
import com.selradex.quickfix.GoChangeSignatureFromFunctionTypeQuickFix;
import com.selradex.quickfix.GoConvertToExpectedTypeQuickFix;
import com.selradex.quickfix.GoImplementMissingMethodsQuickfix;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.JBColor;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no state of its own; the visitor captures the problems holder, and the static helpers take
 * everything as parameters. commonErrorDescription and the five-argument
 * registerProblemWithAdditionalInfoAndFixes are public static, so they can be called without an
 * instance.
 */
public class GoTypesCompatibilityInspection extends GoInspectionBase {
  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // A new anonymous visitor is built for each holder, so its private helpers
    // (processExpressionInRealOrImagCall, checkCondition) can report straight to the captured
    // holder.
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        // Each argument is checked on its own against the types expected at its position, and each
        // reports at most one problem. Arguments are checked in order and one failing argument
        // does not stop the loop for later ones.
        GoArgumentList argumentList = o.getArgumentList();
        List<GoExpression> expressionList = argumentList.getExpressionList();
        boolean variadic = argumentList.isVariadic();
        boolean isRealOrImagCall = GoPsiUtil.isBuiltinFunctionCall(o, "real", "imag");
        int size = expressionList.size();
        for (int i = 0; i < size; ++i) {
          // In append(byteSlice, str...) the string in second position does not match the slice
          // element type, yet Go allows it, so index 1 is skipped when
          // isAppendVariadicStringToByteSlice accepts the call.
          if (i == 1 && isAppendVariadicStringToByteSlice(o)) continue;
          // For real and imag, a non-complex argument has already been reported inside
          // processExpressionInRealOrImagCall, which then returns false; skipping here avoids a
          // second report on the same expression. Complex or untyped-unknown arguments return true
          // and go on to the normal check.
          if (isRealOrImagCall && !processExpressionInRealOrImagCall(expressionList.get(i))) continue;
          boolean last = i + 1 == size;
          // Only the last argument can carry "...". For f(a, b...) the size is 2: i = 0 gives
          // argIsVariadic false and i = 1 gives true, so only b is compared against the slice form
          // of the variadic parameter.
          boolean argIsVariadic = variadic && last;
          GoExpression expression = expressionList.get(i);
          GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(expression);
          // With no expected types there is nothing to compare against, so the argument is
          // accepted.
          if (expectedTypes.areEmpty()) continue;

          // One compatibility info comes back for each expected type. The whole list, compatible
          // entries included, is later passed on so the fix and message builders can see every
          // alternative.
          List<GoExpectedTypeCompatibilityInfo> compatibilityInfos = expectedTypes.checkCompatibleWith(expression, false, argIsVariadic, null);

          // Every branch below ends in break, so the first incompatible info decides the kind of
          // problem and no argument is reported twice.
          for (GoExpectedTypeCompatibilityInfo info : compatibilityInfos) {
            GoTypesCompatibilityInfo compatibilityInfo = info.getCompatibilityInfo();
            if (compatibilityInfo.areCompatible()) continue;

            // Misplaced "..." gets its own message and only the change-parameters fix; type
            // conversion fixes make no sense here.
            if (compatibilityInfo.getDetails() == GoSimpleIncompatibilityDetails.INVALID_USE_OF_TRIPLE_DOT) {
              List<LocalQuickFix> fixes = new SmartList<>();
              new GoChangeParametersQuickFix(o).addIfAvailable(fixes);
              LocalQuickFix[] result = fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
              holder.registerProblem(expression, message("Invalid use of ..., corresponding parameter is non-variadic #loc"), result);
              break;
            }

            // Passing nil where the expected type cannot be nil names the expected type(s) but not
            // the argument's type, which nil lacks.
            if (compatibilityInfo.getDetails() == GoSimpleIncompatibilityDetails.CANNOT_BE_NIL) {
              holder.registerProblem(expression, message("<code>nil</code> is not allowed. Must be <code>%s</code> #loc",
                                                         getPresentationText(expectedTypes, false, argIsVariadic)));
              break;
            }

            GoInspectionMessage message = callArgumentErrorMessage(expression, argIsVariadic, expectedTypes);
            // Conversion fixes are suppressed for a variadic argument, because converting the
            // spread slice to the element type would be wrong.
            registerProblemWithAdditionalInfoAndFixes(holder, expression, message, compatibilityInfos, !argIsVariadic);
            break;
          }
        }
        super.visitCallExpr(o);
      }

      @NotNull
      private GoInspectionMessage callArgumentErrorMessage(@NotNull GoExpression e,
                                                           boolean isVariadic,
                                                           @NotNull GoExpectedTypes expectedTypes) {
        // needFullPath becomes true when the argument's type prints the same as any expected type
        // without qualifiers. For example a.Foo against b.Foo both print "Foo", so both sides are
        // then shown with their import paths to tell them apart.
        GoType type = e.getGoType(null);
        boolean needFullPath = ContainerUtil.or(expectedTypes.asList(), expected -> haveSamePresentation(type, expected.getType()));
        GoInspectionMessage message = message("Cannot use <code>#ref</code>");

        // nil is shown without a "(type ...)" part, and so is an argument whose type could not be
        // computed.
        if (!GoExpressionUtil.isNil(e) && type != null) {
          message.append(" (type %s)", getPresentationText(type, needFullPath));
        }

        // The expected text joins every alternative with " or "; it is empty only when there are
        // no expected types, and then the "as type" part is left out.
        String expectedText = getPresentationText(expectedTypes, needFullPath, isVariadic);
        if (!expectedText.isEmpty()) {
          message.append(" as type %s", expectedText);
        }
        return message;
      }

      @Override
      public void visitForStatement(@NotNull GoForStatement o) {
        // Children are visited first, then the loop condition is checked. A bare condition (`for x
        // {}`) takes priority; otherwise the condition of a three-part clause is used. For `for
        // {}` or `for ;; {}` the condition is null and checkCondition does nothing.
        super.visitForStatement(o);
        GoExpression expression = o.getExpression();
        if (expression != null) {
          checkCondition(expression);
        }
        else {
          GoForClause clause = o.getForClause();
          if (clause != null) {
            checkCondition(clause.getExpression());
          }
        }
      }

      @Override
      public void visitIfStatement(@NotNull GoIfStatement o) {
        // As for loops, an explicit condition is checked directly. Without one, a simple statement
        // that holds exactly one left-hand expression and no right-hand expression or nested
        // statement is treated as the condition and checked the same way.
        super.visitIfStatement(o);
        GoExpression expression = o.getExpression();
        if (expression != null) {
          checkCondition(expression);
        }
        else {
          GoSimpleStatement statement = ObjectUtils.tryCast(o.getStatement(), GoSimpleStatement.class);
          if (statement != null) {
            GoLeftHandExprList leftHandExprList = statement.getLeftHandExprList();
            List<GoExpression> expressions = leftHandExprList != null ? leftHandExprList.getExpressionList() : Collections.emptyList();
            if (expressions.size() == 1 && statement.getExpression() == null && statement.getStatement() == null) {
              checkCondition(ContainerUtil.getFirstItem(expressions));
            }
          }
        }
      }

      @Override
      public void visitRangeClause(@NotNull GoRangeClause o) {
        super.visitRangeClause(o);
        GoExpression expression = o.getRangeExpression();
        // The range expression is reported only when expected types exist and fail; C types and
        // expressions with no expected types pass through isCompatibleWithExpectedTypes.
        if (expression != null && !isCompatibleWithExpectedTypes(expression)) {
          GoType type = expression.getGoType(null);
          // Adds e.g. " (type int)" after the expression, or nothing when the type is unknown.
          String typeText = type != null ? " (type " + type.getPresentationText() + ")" : "";
          holder.registerProblem(expression, message("Cannot range over <code>#ref</code>%s #loc", typeText));
        }
      }

      @Override
      public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement switchStatement) {
        super.visitExprSwitchStatement(switchStatement);
        GoExpression switchExpr = switchStatement.getCondition();
        // A tagless switch is named as "true" in messages; the text is used only for display, not
        // for the type check.
        String switchExprText = switchExpr != null ? switchExpr.getText() : "true";
        // Expected types, their display text and needFullPath are computed once, from the first
        // case expression met, and then reused for every later case in every clause. needFullPath
        // therefore depends only on that first expression's type.
        GoExpectedTypes expectedTypes = null;
        String expectedTypesText = null;
        boolean needFullPath = false;
        for (GoExprCaseClause caseClause : switchStatement.getExprCaseClauseList()) {
          for (GoExpression expr : caseClause.getExpressionList()) {
            if (expectedTypes == null) {
              expectedTypes = GoTypeUtil.getExpectedTypes(expr);
              needFullPath = ContainerUtil.or(expectedTypes.asList(), expected -> haveSamePresentation(expr.getGoType(null), expected.getType()));
              expectedTypesText = getPresentationText(expectedTypes, needFullPath, false);
            }
            // Because expectedTypes is fixed after the first expression, an empty result stays
            // empty, so returning here ends the checks for the whole switch.
            if (expectedTypes.areEmpty()) return;
            List<GoExpectedTypeCompatibilityInfo> compatibilityInfos = expectedTypes.checkCompatibleWith(expr, false, false, null);
            // A case passes only when every expected type accepts it; a single failing alternative
            // reports the case.
            if (ContainerUtil.and(compatibilityInfos, info -> info.getCompatibilityInfo().areCompatible())) continue;
            GoInspectionMessage message = expressionSwitchErrorMessage(switchExprText, expr, expectedTypesText, needFullPath);
            registerProblemWithAdditionalInfoAndFixes(holder, expr, message, compatibilityInfos, true);
          }
        }
      }

      @Override
      public void visitReturnStatement(@NotNull GoReturnStatement o) {
        // The nearest enclosing signature owner supplies the result types; a return with no such
        // ancestor is ignored.
        GoSignatureOwner signatureOwner = PsiTreeUtil.getParentOfType(o, GoSignatureOwner.class);
        if (signatureOwner == null) return;
        List<GoType> resultTypes = GoTypeUtil.getListOfTypesFromTypeList(signatureOwner.getResultType());
        int resultTypesCount = resultTypes.size();

        List<GoExpression> expressions = o.getExpressionList();
        List<GoType> expressionTypes = GoTypeUtil.getTypesOfExpressions(expressions);
        int expressionTypesCount = expressionTypes.size();

        // When the type count differs from the expression count, one expression produced several
        // types (as with a single call returning several values). Every type is then attributed to
        // expressions.get(0) in the loop below.
        boolean fromTypeList = expressionTypesCount != expressions.size();
        if (expressionTypesCount != resultTypesCount) {
          // a bare return is fine when the results are named
          if (hasNamedParametersInResult(signatureOwner) && expressionTypesCount == 0) return;

          // For results (int, error), `return 1` gives 1 < 2 and reports "Not enough arguments",
          // with the add-missing-values fix offered first. `return 1, nil, x` gives 3 > 2 and gets
          // only the change-result fixes.
          boolean tooMany = expressionTypesCount > resultTypesCount;
          List<LocalQuickFix> fixes = new SmartList<>();
          if (!tooMany) {
            fixes.add(new GoAddMissingReturnValuesQuickFix());
          }
          new GoChangeResultParametersQuickFix(o).addIfAvailable(fixes);
          new GoChangeResultParametersInReturnQuickFix(o).addIfAvailable(fixes);

          GoInspectionMessage message =
            tooMany ? message("Too many arguments to return #loc") : message("Not enough arguments to return #loc");
          // Count mismatches are reported on the whole return statement, not on a single
          // expression, and the method stops so no per-value check runs.
          holder.registerProblem(o, message, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
          return;
        }

        for (int i = 0; i < expressionTypesCount; i++) {
          GoExpression expression = expressions.get(fromTypeList ? 0 : i);
          GoType expressionType = expressionTypes.get(i);
          GoType resType = resultTypes.get(i);
          // A value whose type is unknown is not type-checked, and checkResult stays null, which
          // sends it to the nil check below.
          GoTypesCompatibilityInfo checkResult = expressionType != null ? GoTypeUtil.checkAssignable(resType, expressionType, false, expression) : null;
          if (checkResult != null && !checkResult.areCompatible()) {
            GoInspectionMessage message = commonErrorDescription(expression, expressionType, resType);
            registerProblemWithAdditionalInfoAndFixes(holder, expression, message, resType, checkResult);
          }
          else {
            // The flag is true when the value is nil and the result type does not accept nil. Such
            // a case gets a message with no "(type ...)" part, " in return argument" appended, and
            // no quick fixes.
            boolean isAllowedComparingToNil = GoExpressionUtil.isNil(expression) && !GoTypeUtil.isAllowedComparingToNil(resType, expression);
            if (isAllowedComparingToNil) {
              GoInspectionMessage message = commonErrorDescription(expression, null, resType);
              message.append(" in return argument #loc");
              holder.registerProblem(expression, message);
            }
          }
        }
      }

      @Override
      public void visitExpression(@NotNull GoExpression expression) {
        // Only an expression whose direct parent is a code fragment with an expected type is
        // checked; every other expression returns here.
        GoType expectedType = ObjectUtils.doIfCast(expression.getParent(), GoCodeFragment.class,
                                                   fragment -> fragment.getExpectedType());
        if (expectedType == null) return;
        GoType expressionType = expression.getGoType(null);
        if (expressionType == null) return;
        // Compatibility is decided from GoTypeUtil's expected types, while the fragment's expected
        // type is used only for the message text.
        if (isCompatibleWithExpectedTypes(expression)) return;
        holder.registerProblem(expression, commonErrorDescription(expression, expressionType, expectedType));
      }

      // append(byteSlice, str...) is allowed for a string argument
      private boolean isAppendVariadicStringToByteSlice(@NotNull GoCallExpr callExpr) {
        // For example append(buf, s...) with buf of a byte-slice type and s a string returns true.
        // Without "..." or without a second argument the call is not this special case.
        if (!GoPsiUtil.isBuiltinFunctionCall(callExpr, "append")) return false;
        GoArgumentList argumentList = callExpr.getArgumentList();
        if (argumentList.getTripleDot() == null) return false;
        List<GoExpression> expressionList = argumentList.getExpressionList();
        if (expressionList.size() <= 1) return false;

        GoExpression byteSlice = expressionList.get(0);
        GoExpression string = expressionList.get(1);
        GoType stringType = string.getGoType(null);
        // An unknown type for the second argument counts as the special case, so the argument is
        // skipped rather than reported on incomplete information.
        if (stringType == null) return true;
        if (!GoTypeUtil.isString(stringType, string)) return false;
        // The underlying type is checked, so a named type declared over a byte slice also
        // qualifies.
        return GoTypeUtil.isByteSlice(byteSlice.getGoUnderlyingType(null), byteSlice);
      }

      // Returns true to let the caller continue with the normal check, and false after it has
      // reported the argument itself. Unknown types return true.
      private boolean processExpressionInRealOrImagCall(@NotNull GoExpression expression) {
        GoType type = expression.getGoType(null);
        if (type == null) return true;
        // The underlying type is passed through getDefaultType before comparison, so a named type
        // over complex64, for example, is accepted.
        GoType underlyingType = GoTypeUtil.getDefaultType(type.getUnderlyingType(expression));

        // Only complex64 and complex128 are accepted; any other type, e.g. float64, is reported
        // with its own presentation text.
        if (!GoTypeUtil.identical(underlyingType, GoPsiImplUtil.getBuiltinType("complex64", expression), expression) &&
            !GoTypeUtil.identical(underlyingType, GoPsiImplUtil.getBuiltinType("complex128", expression), expression)) {
          holder.registerProblem(expression,
                                 message("Invalid argument <code>#ref</code> (type %s): must be complex type #loc", type.getPresentationText()));
          return false;
        }

        return true;
      }

      // A null condition (no condition written) is accepted; otherwise the expected types, which
      // for a condition drive the "Non-bool" message, must all be satisfied.
      private void checkCondition(@Nullable GoExpression o) {
        if (o == null) return;
        if (isCompatibleWithExpectedTypes(o)) return;
        GoType type = o.getGoType(null);
        String typeText = type != null ? " (type " + type.getPresentationText() + ")" : "";
        holder.registerProblem(o, message("Non-bool <code>#ref</code>%s used as condition #loc", typeText));
      }
    };
  }

  /**
   * Both types are printed without resolving, without struct or interface bodies, and with named
   * types cut to their unqualified name, so a.Foo and b.Foo both give "Foo" and compare equal. A
   * null on either side returns false, meaning no qualification is needed.
   */
  private static boolean haveSamePresentation(@Nullable GoType actual, @Nullable GoType expected) {
    if (actual == null || expected == null) return false;
    String actualType = GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
                                                .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITHOUT_FULL_PATH)
                                                .build(actual);
    String expectedType = GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
                                                  .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITHOUT_FULL_PATH)
                                                  .build(expected);
    return Comparing.equal(actualType, expectedType);
  }

  @NotNull
  private static String getPresentationText(@NotNull GoExpectedTypes expectedTypes, boolean needFullPath, boolean isVariadic) {
    List<String> expectedTypeTexts = ContainerUtil.map(expectedTypes.asList(), item -> {
      GoType innerType = item.getType();
      String presentation = innerType != null ? getPresentationText(innerType, needFullPath) : item.getPresentationText();
      return isVariadic && item.isVariadic() ? "[]" + presentation : presentation;
    });
    return StringUtil.join(expectedTypeTexts, " or ");
  }

  @NotNull
  private static String getPresentationText(@NotNull GoType type, boolean addFullPath) {
    // Untyped constant types are never qualified, even when needFullPath is true; only other types
    // get the import-path form.
    if (!(type instanceof GoLightType.LightUntypedType) && addFullPath) {
      return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
                                     .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITH_FULL_PATH)
                                     .build(type);
    }
    return type.getPresentationText();
  }

  @NotNull
  public static GoInspectionMessage commonErrorDescription(@NotNull GoExpression expr,
                                                           @Nullable GoType exprType,
                                                           @NotNull GoType expectedType) {
    GoInspectionMessage message = message("Cannot use <code>%s</code>", expr.getText());
    boolean needFullPath = haveSamePresentation(exprType, expectedType);
    if (exprType != null) {
      message.append(" (type %s)", getPresentationText(exprType, needFullPath));
    }
    message.append(" as type %s", getPresentationText(expectedType, needFullPath));
    return message;
  }

  /**
   * Collects fixes in a fixed order: interface fixes, optional conversions, then fixes from the
   * nearest enclosing call, return, assignment and var spec, then the function-type signature fix.
   * Each quick fix decides for itself whether it applies. The message then gets " #loc", and an
   * HTML line with interface details when there is one.
   */
  private static void registerProblemWithAdditionalInfoAndFixes(@NotNull GoProblemsHolder holder, @NotNull GoExpression expression,
                                                                @NotNull GoInspectionMessage message,
                                                                @NotNull List<GoExpectedTypeCompatibilityInfo> failedCheckResult,
                                                                boolean suggestConversion) {
    List<LocalQuickFix> fixes = new SmartList<>();
    addDoesNotImplementInterfaceFixes(expression, failedCheckResult, fixes);
    if (suggestConversion) {
      addConversionFixes(expression, failedCheckResult, fixes);
    }

    // Each ancestor kind is looked up independently, so an expression inside a call inside a
    // return collects both the call fixes and the return fixes.
    GoCallExpr call = PsiTreeUtil.getParentOfType(expression, GoCallExpr.class);
    if (call != null) {
      new GoChangeParametersQuickFix(call).addIfAvailable(fixes);
      new GoChangeResultParametersInCallQuickFix(call).addIfAvailable(fixes);
    }

    GoReturnStatement returnStatement = PsiTreeUtil.getParentOfType(expression, GoReturnStatement.class);
    if (returnStatement != null) {
      new GoChangeResultParametersQuickFix(returnStatement).addIfAvailable(fixes);
      new GoChangeResultParametersInReturnQuickFix(returnStatement).addIfAvailable(fixes);
    }

    GoAssignmentStatement assignment = PsiTreeUtil.getParentOfType(expression, GoAssignmentStatement.class);
    if (assignment != null) {
      new GoChangeResultParametersInAssignmentQuickFix(assignment).addIfAvailable(fixes);
    }

    GoVarSpec varSpec = PsiTreeUtil.getParentOfType(expression, GoVarSpec.class);
    if (varSpec != null) {
      new GoChangeResultParametersInVarSpecQuickFix(varSpec).addIfAvailable(fixes);
    }

    // getOnlyItem gives null unless exactly one expected type exists. In that case, if the
    // expected type resolves to a type spec declared as a function type, the change-signature fix
    // is offered from that signature.
    GoExpectedTypeCompatibilityInfo info = ContainerUtil.getOnlyItem(failedCheckResult);
    if (info != null) {
      GoType type = ObjectUtils.doIfNotNull(info.getExpectedType(), GoExpectedType::getType);
      PsiElement resolve = ObjectUtils.doIfNotNull(type, t -> t.resolve(expression));
      GoSpecType specType = ObjectUtils.doIfCast(resolve, GoTypeSpec.class, typeSpec -> typeSpec.getSpecType());
      type = ObjectUtils.doIfNotNull(specType, spec -> spec.getType());
      GoSignature signature = ObjectUtils.doIfCast(type, GoFunctionType.class, functionType -> functionType.getSignature());
      if (signature != null) {
        new GoChangeSignatureFromFunctionTypeQuickFix(expression, signature).addIfAvailable(fixes);
      }
    }

    String additionalInfo = additionalInfo(failedCheckResult);
    // Plain messages stay plain; only when there are interface details is the message wrapped as
    // HTML so "<br/>" can split it into two lines. " #loc" goes last in both branches.
    if (additionalInfo.isEmpty()) {
      message.append(" #loc");
      holder.registerProblem(expression, message, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
    }
    else {
      GoHtmlInspectionMessageAdapter htmlMessage = new GoHtmlInspectionMessageAdapter(message);
      htmlMessage.append("<br/>%s", additionalInfo);
      htmlMessage.append(" #loc");
      holder.registerProblem(expression, htmlMessage, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
    }
  }

  /**
   * Adapts a single expected type and its failed check to the list form; conversion fixes are
   * always allowed on this path.
   */
  public static void registerProblemWithAdditionalInfoAndFixes(@NotNull GoProblemsHolder holder,
                                                               @NotNull GoExpression expression,
                                                               @NotNull GoInspectionMessage message,
                                                               @NotNull GoType expectedType,
                                                               @NotNull GoTypesCompatibilityInfo incompatibilityInfo) {
    List<GoExpectedTypeCompatibilityInfo> infos = Collections.singletonList(
      new GoExpectedTypeCompatibilityInfo(new GoExpectedTypeImpl(expectedType), incompatibilityInfo)
    );
    registerProblemWithAdditionalInfoAndFixes(holder, expression, message, infos, true);
  }

  /**
   * Returns true whenever there is nothing to check: a null expression, a C type, or no expected
   * types. Otherwise every expected type must accept the expression, so one failing alternative
   * gives false.
   */
  private static boolean isCompatibleWithExpectedTypes(@Nullable GoExpression expression) {
    if (expression != null && GoTypeUtil.isCType(expression.getGoType(null), expression)) return true;
    GoExpectedTypes expectedTypes = expression != null ? GoTypeUtil.getExpectedTypes(expression) : null;
    if (expectedTypes != null && !expectedTypes.areEmpty()) {
      List<GoExpectedTypeCompatibilityInfo> checkResults = expectedTypes.checkCompatibleWith(expression, false, false, null);
      return ContainerUtil.and(checkResults, info -> info.getCompatibilityInfo().areCompatible());
    }
    return true;
  }

  @NotNull
  private static GoInspectionMessage expressionSwitchErrorMessage(@NotNull String switchExprText, @NotNull GoExpression caseExpr, @NotNull String expectedTypesText, boolean needFullPath) {
    // Produces e.g. "Invalid case #ref in switch on x (mismatched types T and U)". The "on" part
    // is dropped for an empty switch text, and the mismatch part is dropped for nil or when either
    // type text is empty.
    GoInspectionMessage message = message("Invalid case <code>#ref</code> in switch");
    if (!StringUtil.isEmpty(switchExprText)) {
      message.append(" on <code>%s</code>", switchExprText);
    }
    if (!GoExpressionUtil.isNil(caseExpr)) {
      GoType actualType = caseExpr.getGoType(null);
      String actualTypeText = actualType != null ? getPresentationText(actualType, needFullPath) : null;
      if (!StringUtil.isEmpty(actualTypeText) && !StringUtil.isEmpty(expectedTypesText)) {
        message.append(" (mismatched types <code>%s</code> and <code>%s</code>)", actualTypeText, expectedTypesText);
      }
    }
    return message;
  }

  /**
   * True only when the result is a parameter list rather than a single type and at least one of
   * its definitions has a non-empty name; a missing signature or result gives false.
   */
  private static boolean hasNamedParametersInResult(@NotNull GoSignatureOwner o) {
    GoSignature signature = o.getSignature();
    GoResult result = signature != null ? signature.getResult() : null;
    if (result == null) return false;

    GoType type = result.getType();
    if (type != null) return false;

    GoParameters parameters = result.getParameters();
    if (parameters == null) return false;

    return StreamEx.of(parameters.getDefinitionList())
                   .map(NavigationItem::getName)
                   .anyMatch(StringUtil::isNotEmpty);
  }

  @NotNull
  private static String additionalInfo(@NotNull List<GoExpectedTypeCompatibilityInfo> incompatibilityInfos) {
    // Details are shown only when there is exactly one expected type and its failure is an
    // interface-implementation failure with a known interface type; in every other case the result
    // is empty.
    if (incompatibilityInfos.size() > 1) return "";
    GoExpectedTypeCompatibilityInfo firstInfo = ContainerUtil.getFirstItem(incompatibilityInfos);
    GoTypesCompatibilityInfo firstResult = firstInfo != null ? firstInfo.getCompatibilityInfo() : null;
    GoDoesNotImplementInterfaceDetails details = firstResult != null
                                                 ? ObjectUtils.tryCast(firstResult.getDetails(), GoDoesNotImplementInterfaceDetails.class)
                                                 : null;

    GoType interfaceType = details != null ? details.getInterfaceType() : null;
    if (interfaceType == null) return "";
    if (details instanceof GoDoesNotImplementInterfaceDetails.MethodMissing) {
      String message = "Type does not implement <code>%s</code> as " + emphasized("some methods are missing:<br/>%s");
      List<GoMethodSpec> methods = ((GoDoesNotImplementInterfaceDetails.MethodMissing)details).getMethods();
      // At most three missing methods are listed, one per line. For five missing methods the first
      // three are shown, followed by a "..." line.
      List<GoMethodSpec> subList = methods.size() > 3 ? methods.subList(0, 3) : methods;
      String joined = StringUtil.join(subList, method -> getPresentationText((GoNamedSignatureOwner)method), "<br/>");
      String methodsText = methods.size() != subList.size() ? joined + "<br/>..." : joined;
      return String.format(message, GoInspectionUtil.xmlCode(getPresentationText(interfaceType)), GoInspectionUtil.xmlCode(methodsText));
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.AmbiguousMethods) {
      String message = "Type does not implement <code>%s</code> as " + emphasized("%s are ambiguous");
      // Ambiguous methods are printed, sorted alphabetically by their text, each wrapped in code
      // tags and separated by commas.
      String methods = StreamEx.of(((GoDoesNotImplementInterfaceDetails.AmbiguousMethods)details).getMethods())
                               .map(GoTypesCompatibilityInspection::getPresentationText)
                               .sorted()
                               .map(name -> "<code>" + GoInspectionUtil.xmlCode(name) + "</code>")
                               .joining(", ");
      return String.format(message, GoInspectionUtil.xmlCode(getPresentationText(interfaceType)), methods);
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod) {
      String message = "Type does not implement <code>%s</code> as " + emphasized("<code>%s</code> method has a pointer receiver");
      GoMethodDeclaration method = ((GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod)details).getMethod();
      // A method without a name is shown as "?" so the format always has a value.
      String methodName = ObjectUtils.notNull(method.getName(), "?");
      return String.format(message, GoInspectionUtil.xmlCode(getPresentationText(interfaceType)), GoInspectionUtil.xmlCode(methodName));
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.SignatureDiffers) {
      String message = "Type does not implement <code>%s</code><br/>" + emphasized("need method: %s<br/>have method: %s");
      GoMethodSpec need = ((GoDoesNotImplementInterfaceDetails.SignatureDiffers)details).getInterfaceMethod();
      GoMethodDeclaration have = ((GoDoesNotImplementInterfaceDetails.SignatureDiffers)details).getImplementedMethod();
      return String.format(message, GoInspectionUtil.xmlCode(getPresentationText(interfaceType)), GoInspectionUtil.xmlCode(getPresentationText(need)),
                           GoInspectionUtil.xmlCode(getPresentationText(have)));
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.InterfaceWithNonExportedMethodInDifferentPackage) {
      String message = "Type cannot implement <code>%s</code> as " + emphasized("it has a non-exported method and is defined in a different package");
      return String.format(message, GoInspectionUtil.xmlCode(getPresentationText(interfaceType)));
    }
    return "";
  }

  @NotNull
  private static String getPresentationText(@NotNull GoType type) {
    return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
                                   .html().build(type);
  }

  @NotNull
  private static String getPresentationText(@NotNull GoNamedSignatureOwner signatureOwner) {
    return GoPsiPresentationBuilder.create().withoutResolve().withoutStructureAndInterfaceContent()
                                   .html().build(signatureOwner, false);
  }

  @NotNull
  private static String emphasized(@NotNull String text) {
    // The highlight uses a fixed color under the Darcula theme and the current foreground color as
    // hex otherwise.
    String color = UIUtil.isUnderDarcula() ? "ffC800" : GuiUtils.colorToHex(JBColor.foreground());
    return String.format("<b color=%s>%s</b>", color, text);
  }

  private static void addDoesNotImplementInterfaceFixes(@NotNull GoExpression targetExpression,
                                                        @NotNull List<GoExpectedTypeCompatibilityInfo> incompatibilityInfos,
                                                        @NotNull List<LocalQuickFix> result) {
    // Like additionalInfo, this acts only when there is exactly one expected type, so fixes and
    // explanation always describe the same failure.
    if (incompatibilityInfos.size() > 1) return;
    GoExpectedTypeCompatibilityInfo firstInfo = ContainerUtil.getFirstItem(incompatibilityInfos);
    GoTypesCompatibilityInfo firstResult = firstInfo != null ? firstInfo.getCompatibilityInfo() : null;
    GoDoesNotImplementInterfaceDetails details = firstResult != null
                                                 ? ObjectUtils.tryCast(firstResult.getDetails(), GoDoesNotImplementInterfaceDetails.class)
                                                 : null;
    if (details instanceof GoDoesNotImplementInterfaceDetails.MethodMissing) {
      GoType interfaceType = details.getInterfaceType();
      if (interfaceType == null) return;
      // The target type is unwrapped from a pointer before resolving. The
      // implement-missing-methods fix is offered only when it resolves to a type spec that is a
      // top-level declaration and the interface type is known.
      GoType type = GoPsiImplUtil.unwrapPointerIfNeeded(details.getType());
      PsiElement resolve = type != null ? type.resolve(targetExpression) : null;
      GoTypeSpec targetType = ObjectUtils.tryCast(resolve, GoTypeSpec.class);
      if (GoPsiUtil.isTopLevelDeclaration(targetType)) {
        result.add(new GoImplementMissingMethodsQuickfix(targetExpression, interfaceType, targetType));
      }
    }
    else if (details instanceof GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod) {
      // A method with a pointer receiver is fixed by prepending "&", offered only when the
      // expression's address can be taken.
      if (GoExpressionUtil.canTakeAddressOf(targetExpression)) {
        result.add(GoReplaceExpressionQuickFix.prependAmpersandQuickFix(targetExpression));
      }
    }
  }

  /**
   * Adds up to two conversion fixes for each expected type. The conversion must be judged valid
   * with a definite YES, and string-like expected types may add a conversion to the builtin string
   * type. Unknown expression types, variadic expected types and interface failures are skipped.
   */
  private static void addConversionFixes(@NotNull GoExpression expression,
                                         @NotNull List<GoExpectedTypeCompatibilityInfo> incompatibilityInfos,
                                         @NotNull List<LocalQuickFix> result) {
    GoType expressionType = expression.getGoType(null);
    for (GoExpectedTypeCompatibilityInfo info : incompatibilityInfos) {
      GoExpectedType expectedType = info.getExpectedType();
      GoTypesCompatibilityInfo incompatibilityInfo = info.getCompatibilityInfo();
      if (expressionType == null || expectedType == null || expectedType.isVariadic()
          || incompatibilityInfo.getDetails() instanceof GoDoesNotImplementInterfaceDetails) {
        continue;
      }
      GoType type = expectedType.getType();
      if (type != null && GoInvalidExpressionConversionInspection.isValidConversion(expression, expressionType, type, true) == ThreeState.YES) {
        result.add(new GoConvertToExpectedTypeQuickFix(type, expressionType));
      }
      if (expectedType instanceof GoStringLikeExpectedType) {
        GoType stringType = GoPsiImplUtil.getBuiltinType("string", expression);
        if (stringType != null && GoInvalidExpressionConversionInspection.isValidConversion(expression, expressionType, stringType, true) == ThreeState.YES) {
          result.add(new GoConvertToExpectedTypeQuickFix(stringType, expressionType));
        }
      }
    }
  }

  /**
   * Used by the presentation builder for each element. Non-type elements print their source text,
   * unnamed types their usual presentation, and named types are cut to the part after the last
   * dot. In WITH_FULL_PATH mode named types are prefixed with the quoted import path, e.g.
   * "pkg.Foo" becomes "Foo" or "\"a/b\".Foo".
   */
  private static final class NamedTypeWithoutQualifierPresentationFunction implements Function<PsiElement, String> {
    public static final NamedTypeWithoutQualifierPresentationFunction WITHOUT_FULL_PATH =
      new NamedTypeWithoutQualifierPresentationFunction(false);
    public static final NamedTypeWithoutQualifierPresentationFunction WITH_FULL_PATH =
      new NamedTypeWithoutQualifierPresentationFunction(true);

    private final boolean myWithFullPath;

    private NamedTypeWithoutQualifierPresentationFunction(boolean withFullPath) {
      myWithFullPath = withFullPath;
    }

    @NotNull
    @Override
    public String fun(PsiElement e) {
      if (!(e instanceof GoType)) return e.getText();
      if (!GoTypeUtil.isNamedType((GoType)e)) return ((GoType)e).getPresentationText();
      String text = ((GoType)e).getPresentationText();
      // The name is taken after the last dot only when the text has one; a null result falls back
      // to the full text.
      String name = text.contains(".") ? StringUtil.substringAfterLast(text, ".") : text;
      if (name == null) return text;
      if (!myWithFullPath) return name;
      String path = calcPath((GoType)e);
      // When the path is null or empty (e.g. builtin types), just the bare name is returned.
      return StringUtil.isNotEmpty(path) ? "\"" + path + "\"." + name : name;
    }

    @Nullable
    private static String calcPath(@Nullable GoType type) {
      if (type == null) return null;
      GoTypeReferenceExpression reference = GoPsiImplUtil.findTypeReference(type);
      PsiElement resolve = type instanceof GoSpecType ? type : reference != null ? reference.resolve() : null;
      PsiFile file = resolve == null ? null : resolve.getContainingFile();
      return GoPsiImplUtil.builtin(file) ? null : file instanceof GoFile ? ((GoFile)file).getImportPath(false) : null;
    }
  }
}
