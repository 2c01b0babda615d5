/*
 * Reports Go type mismatches for call arguments, loop and if conditions, range operands,
 * expression switch cases, return values and typed code fragments, each as a problem on the
 * offending expression. Every visitor method gets the expected types for an expression from
 * GoTypeUtil, checks the expression against them, and builds a message from the shared
 * presentation helpers. For interface mismatches an HTML detail block is appended to the message
 * through MessageWithAdditionalInfo. Quick fixes are collected from the enclosing call, return,
 * assignment or var spec, from the interface details, and from conversions that are valid. The
 * presentation helpers print package-qualified type names only when the short names of the two
 * types would read the same.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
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
import com.selradex.psi.presentation.GoPsiPresentationFunction;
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
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypesCompatibilityInspection extends GoInspectionBase {
  /**
   * HTML line break used to join the main message, the method lists and the "..." marker inside
   * the detail block.
   */
  private static final String BR = "<br/>";
  private static final String BOLD_END = "</b>";

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // A new visitor is built for each holder and session, so the private helpers at its end share
    // that holder and report into it directly.
    return new GoVisitor() {

      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        super.visitCallExpr(o);
        // Conversion expressions such as T(x) are not checked here.
        if (GoPsiUtil.isConversionExpression(o)) return;

        GoArgumentList argumentList = o.getArgumentList();
        List<GoExpression> expressionList = argumentList.getExpressionList();
        boolean variadic = argumentList.isVariadic();
        // For real and imag calls, each argument first goes through
        // processExpressionInRealOrImagCall, which reports its own problem when the argument is
        // not complex.
        boolean isRealOrImagCall = GoPsiUtil.isBuiltinFunctionCall(o, "real", "imag");

        for (int i = 0, size = expressionList.size(); i < size; i++) {
          // The second argument of append(bytes, str...) is skipped because spreading a string
          // into a byte slice is legal. Because of short-circuiting, the real/imag check only runs
          // when the append case does not apply. An argument rejected by that check is skipped so
          // it is not reported a second time.
          if (i == 1 && isAppendVariadicStringToByteSlice(o) ||
              isRealOrImagCall && !processExpressionInRealOrImagCall(expressionList.get(i))) {
            continue;
          }
          boolean last = i + 1 == size;
          // Only the last argument of a call written with "..." counts as spread, so the check
          // expects a slice for it.
          boolean argIsVariadic = variadic && last;
          GoExpression expression = expressionList.get(i);
          GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(expression);

          // With no expected types, for example when the callee does not resolve, the argument is
          // not checked.
          if (expectedTypes.areEmpty()) continue;

          List<GoExpectedTypeCompatibilityInfo> compatibilityInfos =
            expectedTypes.checkCompatibleWith(expression, false, argIsVariadic, null);
          for (GoExpectedTypeCompatibilityInfo info : compatibilityInfos) {
            GoTypesCompatibilityInfo compatibilityInfo = info.getCompatibilityInfo();
            if (compatibilityInfo.areCompatible()) continue;
            // This details value means "..." was used where it is not allowed. The only fix
            // offered is changing the callee's parameters.
            if (compatibilityInfo.getDetails() == GoSimpleIncompatibilityDetails.INVALID_USE_OF_TRIPLE_DOT) {
              List<LocalQuickFix> fixes = new SmartList<LocalQuickFix>();
              new GoChangeParametersQuickFix(o).addIfAvailable(fixes);
              LocalQuickFix[] result = fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
              holder.registerProblem(expression,
                                     message("go.inspection.problem.invalid.use.of.triple.dot"),
                                     result);
            }
            else if (compatibilityInfo.getDetails() == GoSimpleIncompatibilityDetails.CANNOT_BE_NIL) {
              holder.registerProblem(
                expression,
                message(
                  "go.inspection.problem.nil.is.not.allowed", GoTypesCompatibilityInspection.code("nil"),
                  getPresentationText(
                    expectedTypes, false, argIsVariadic
                  )
                )
              );
            }
            else {
              // The whole list of infos is passed along, not just the failing one, so the detail
              // block and the fixes can see every expected type. Conversion fixes are turned off
              // for spread arguments.
              registerProblemWithAdditionalInfoAndFixes(
                holder, expression, commonErrorDescription(expression, argIsVariadic, expectedTypes), compatibilityInfos, !argIsVariadic
              );
            }
            // At most one problem is reported per argument, no matter how many expected types
            // fail.
            break;
          }
        }
      }

      @Override
      public void visitForStatement(@NotNull GoForStatement o) {
        super.visitForStatement(o);
        // A plain "for cond {}" keeps its condition here. The three-part form keeps it in the for
        // clause, and that condition may be absent, as in "for ;; {}".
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
        super.visitIfStatement(o);
        GoExpression expression = o.getExpression();
        if (expression != null) {
          checkCondition(expression);
        }
        else {
          // When the parser does not attach a condition expression, a simple statement that is
          // just one left-hand expression, with no right side and no nested statement, is the
          // condition itself and is checked as one.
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
        // A null range expression is ignored. Compatibility means the operand matches one of the
        // types range accepts.
        if (expression != null && !isCompatibleWithExpectedTypes(expression)) {
          holder.registerProblem(expression,
                                 message("go.inspection.problem.cannot.range", getPresentationText(expression)));
        }
      }

      @Override
      public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement switchStatement) {
        super.visitExprSwitchStatement(switchStatement);
        GoExpression switchExpr = switchStatement.getCondition();
        // A switch with no tag compares each case against "true", so that text names the switch
        // operand in messages.
        String switchExprText = switchExpr != null ? switchExpr.getText() : "true";

        List<GoExprCaseClause> clauses = switchStatement.getExprCaseClauseList();
        // The expected types come from the first expression of the first case clause. They apply
        // to the switch as a whole and are used to check every case expression, the first one
        // included.
        GoExpression firstCaseExpression =
          Optional.of(clauses)
            .map(ContainerUtil::getFirstItem)
            .map(GoExprCaseClause::getExpressionList)
            .map(ContainerUtil::getFirstItem)
            .orElse(null);

        if (firstCaseExpression == null) return;

        GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(firstCaseExpression);
        if (expectedTypes.areEmpty()) return;

        GoType type = firstCaseExpression.getGoType(null);
        // Full package paths are printed when the first case's type has the same short name as any
        // expected type, for example a.Kind and b.Kind both shown as Kind.
        boolean needFullPath = ContainerUtil.or(expectedTypes.asList(), expected -> haveSamePresentation(type, expected.getType()));
        String expectedTypesText = getPresentationText(expectedTypes, needFullPath, false);
        for (GoExprCaseClause caseClause : clauses) {
          for (GoExpression expr : caseClause.getExpressionList()) {
            List<GoExpectedTypeCompatibilityInfo> compatibilityInfos = expectedTypes.checkCompatibleWith(expr, false, false, null);
            // A case passes only when it is compatible with every expected type. Each case that
            // fails gets its own problem.
            if (ContainerUtil.and(compatibilityInfos, info -> info.getCompatibilityInfo().areCompatible())) continue;
            GoInspectionMessage message = expressionSwitchErrorMessage(switchExprText, expr, expectedTypesText, needFullPath);
            registerProblemWithAdditionalInfoAndFixes(holder, expr, message, compatibilityInfos, true);
          }
        }
      }

      @Override
      public void visitReturnStatement(@NotNull GoReturnStatement o) {
        // The nearest signature owner can be a function, method or function literal, so a return
        // inside a closure is checked against the closure's results.
        GoSignatureOwner signatureOwner = PsiTreeUtil.getParentOfType(o, GoSignatureOwner.class);
        if (signatureOwner == null) return;
        GoType resultType = signatureOwner.getResultType();
        List<GoType> resultTypes = GoTypeUtil.getListOfTypesFromTypeList(resultType);
        int resultTypesCount = resultTypes.size();
        List<GoExpression> expressions = o.getExpressionList();
        List<GoType> expressionTypes = GoTypeUtil.getTypesOfExpressions(expressions);
        int expressionTypesCount = expressionTypes.size();
        // The counts differ when one call expression yields several values. For "return f()" with
        // f returning (int, error) there is one expression but two types, so every type index is
        // paired with expression 0.
        boolean fromTypeList = expressionTypesCount != expressions.size();

        // A bare return is allowed when the results are named. For "func g() (n int, err error) {
        // return }" the count is 0 against 2, and no problem is reported.
        if (expressionTypesCount != resultTypesCount &&
            !(hasNamedParametersInResult(signatureOwner) && expressionTypesCount == 0)) {
          boolean tooMany = expressionTypesCount > resultTypesCount;
          List<LocalQuickFix> fixes = new SmartList<LocalQuickFix>();
          // The add-missing-values fix is offered only when there are too few values. Both
          // change-result fixes are offered in either case.
          if (!tooMany) fixes.add(new GoAddMissingReturnValuesQuickFix());
          new GoChangeResultParametersQuickFix(o).addIfAvailable(fixes);
          new GoChangeResultParametersInReturnQuickFix(o).addIfAvailable(fixes);
          holder.registerProblem(o, tooMany ? message("go.inspection.problem.too.many.arguments.to.return")
                                            : message("go.inspection.problem.not.enough.arguments.to.return"),
                                 fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
          // Once the count is wrong no per-value check runs, since the positions would not line
          // up.
          return;
        }

        for (int i = 0; i < expressionTypesCount; i++) {
          GoExpression expression = expressions.get(fromTypeList ? 0 : i);
          GoType expressionType = expressionTypes.get(i);
          GoType resType = resultTypes.get(i);

          // An expression whose type cannot be computed is not checked for assignability. It still
          // goes through the nil check in the else branch.
          GoTypesCompatibilityInfo checkResult = expressionType != null ? GoTypeUtil.checkAssignable(resType, expressionType, false, expression) : null;
          if (checkResult != null && !checkResult.areCompatible()) {
            GoInspectionMessage message = commonErrorDescription(expression, expressionType, resType);
            registerProblemWithAdditionalInfoAndFixes(holder, expression, message, resType, checkResult);
          }
          else {
            // The flag is true when the value is nil and the result type does not accept nil. The
            // message then shows only the expected type, because the exprType argument is null.
            boolean isAllowedComparingToNil = GoExpressionUtil.isNil(expression) && !GoTypeUtil.isAllowedComparingToNil(resType, expression);
            if (isAllowedComparingToNil) {
              holder.registerProblem(expression, commonErrorDescription(expression, null, resType));
            }
          }
        }
      }

      @Override
      public void visitExpression(@NotNull GoExpression expression) {
        // Only an expression whose direct parent is a code fragment that carries an expected type
        // is checked here. Other expressions are covered by the visitors above.
        GoType expectedType = ObjectUtils.doIfCast(expression.getParent(), GoCodeFragment.class, fragment -> fragment.getExpectedType());
        if (expectedType == null) return;

        GoType expressionType = expression.getGoType(null);
        if (expressionType == null) return;

        if (isCompatibleWithExpectedTypes(expression)) return;

        holder.registerProblem(expression, commonErrorDescription(expression, expressionType, expectedType));
      }

      // append(bytes, str...) is allowed when a string is spread into a byte slice
      private boolean isAppendVariadicStringToByteSlice(@NotNull GoCallExpr callExpr) {
        if (!GoPsiUtil.isBuiltinFunctionCall(callExpr, "append")) return false;
        GoArgumentList argumentList = callExpr.getArgumentList();
        if (argumentList.getTripleDot() == null) return false;

        List<GoExpression> expressionList = argumentList.getExpressionList();
        // With fewer than two arguments there is no string to spread.
        if (expressionList.size() <= 1) return false;

        GoExpression byteSlice = expressionList.get(0);
        GoExpression string = expressionList.get(1);
        GoType stringType = string.getGoType(null);
        if (stringType == null) {
          return true;
        }
        if (!GoTypeUtil.isString(stringType, string)) return false;

        // The underlying type is checked, so a named type defined over []byte also qualifies.
        return GoTypeUtil.isByteSlice(byteSlice.getGoUnderlyingType(null), byteSlice);
      }

      private boolean processExpressionInRealOrImagCall(@NotNull GoExpression expression) {
        GoType type = expression.getGoType(null);
        // An argument of unknown type is let through so it is not reported twice.
        if (type == null) return true;
        // Untyped constants are first mapped to their default type and then compared with
        // complex64 and complex128 by identity.
        GoType underlyingType = GoTypeUtil.getDefaultType(type.getUnderlyingType(expression));
        if (!GoTypeUtil.identical(underlyingType, GoPsiImplUtil.getBuiltinType("complex64", expression), expression) &&
            !GoTypeUtil.identical(underlyingType, GoPsiImplUtil.getBuiltinType("complex128", expression), expression)) {
          holder.registerProblem(expression,
                                 message("go.inspection.problem.invalid.argument.must.be.complex.type", REF, type.getPresentationText()));
          return false;
        }
        return true;
      }

      // A null condition, as in "for {}" or a three-part loop with no condition, is not checked.
      private void checkCondition(@Nullable GoExpression o) {
        if (o == null) return;
        if (isCompatibleWithExpectedTypes(o)) return;
        holder.registerProblem(o, message("go.inspection.problem.non.bool.used.as.condition", getPresentationText(o)));
      }
    };
  }

  private static boolean isCompatibleWithExpectedTypes(@Nullable GoExpression expression) {
    // An expression of a C type is always treated as compatible, so it is never reported.
    if (expression != null && GoTypeUtil.isCType(expression.getGoType(null), expression)) return true;
    GoExpectedTypes expectedTypes = expression != null ? GoTypeUtil.getExpectedTypes(expression) : null;
    // A null expression, or one with no expected types, counts as compatible.
    if (expectedTypes == null || expectedTypes.areEmpty()) return true;
    List<GoExpectedTypeCompatibilityInfo> checkResults = expectedTypes.checkCompatibleWith(expression, false, false, null);
    return ContainerUtil.and(checkResults, info -> info.getCompatibilityInfo().areCompatible());
  }

  /**
   * Returns true only when the result is a parenthesized list and at least one entry has a
   * non-empty name. A single unnamed result type like "int" gives false.
   */
  private static boolean hasNamedParametersInResult(@NotNull GoSignatureOwner o) {
    GoSignature signature = o.getSignature();
    GoResult result = signature != null ? signature.getResult() : null;
    if (result == null) return false;
    GoType type = result.getType();
    if (type != null) return false;
    GoParameters parameters = result.getParameters();
    if (parameters == null) return false;
    return StreamEx.of(parameters.getDefinitionList()).map(NavigationItem::getName).anyMatch(StringUtil::isNotEmpty);
  }

  @NonNls
  @NotNull
  private static String getPresentationText(@NotNull GoExpression expression) {
    return getPresentationText(expression, false);
  }

  @NonNls
  @NotNull
  private static String getPresentationText(@NotNull GoExpression expression, boolean typeNeedsFullPath) {
    // For nil no type is printed, only the code of the expression.
    GoType type = !GoExpressionUtil.isNil(expression) ? expression.getGoType(null) : null;
    return type == null ? code(expression)
                                 : GoBundle.message("go.inspection.problem.expression.with.type", code(expression),
                                                    getPresentationText(type, typeNeedsFullPath));
  }

  @NonNls
  @NotNull
  private static String getPresentationText(@NotNull GoExpectedTypes expectedTypes, boolean needFullPath, boolean isVariadic) {
    // Callers first check that the expected types are not empty, so the join below always has at
    // least one element.
    assert !expectedTypes.asList().isEmpty();
    List<String> expectedTypeTexts = ContainerUtil.map(expectedTypes.asList(), expected -> {
      GoType innerType = expected.getType();
      String presentation = innerType != null ? getPresentationText(innerType, needFullPath)
                                              : expected.getPresentationText();
      // For a spread argument whose expected type is variadic, "[]" is added so the message names
      // the slice type the spread needs.
      return isVariadic && expected.isVariadic() ? "[]" + presentation
                                                 : presentation;
    });

    if (expectedTypeTexts.size() == 1) {
      return expectedTypeTexts.get(0);
    }

    // Three texts int, string and bool become "int, string" plus the last item "bool", joined by
    // the bundle's "or" template. One text is returned unchanged.
    List<String> first = ContainerUtil.getFirstItems(expectedTypeTexts, expectedTypeTexts.size() - 1);
    String last = ContainerUtil.getLastItem(expectedTypeTexts);
    return GoBundle.message("go.inspection.problem.type.or.type", StringUtil.join(first, ", "), last);
  }

  @NotNull
  private static String getPresentationText(@NotNull GoType type, boolean addFullPath) {
    // Untyped light types such as untyped constants have no package, so they never get a path even
    // when one is asked for.
    if (!(type instanceof GoLightType.LightUntypedType) && addFullPath) {
      return GoPsiPresentationBuilder.create()
        .withoutResolve()
        .withoutStructureAndInterfaceContent()
        .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITH_FULL_PATH)
        .build(type);
    }
    return type.getPresentationText();
  }

  @NotNull
  private static GoInspectionMessage commonErrorDescription(@NotNull GoExpression e, boolean isVariadic,
                                                           @NotNull GoExpectedTypes expectedTypes) {
    GoType type = e.getGoType(null);
    // The same full-path rule as the switch check is used here: paths appear in both the argument
    // and expected texts when any expected type's short name matches the argument's.
    boolean needFullPath = ContainerUtil.or(expectedTypes.asList(), expected -> haveSamePresentation(type, expected.getType()));
    return message("go.inspection.problem.incompatible.types", getPresentationText(e, needFullPath),
              getPresentationText(expectedTypes, needFullPath, isVariadic));
  }

  @NotNull
  public static GoInspectionMessage commonErrorDescription(@NotNull GoExpression expr, @Nullable GoType exprType,
                                                         @NotNull GoType expectedType) {
    // Both sides switch to full paths together, so a message never mixes one qualified name with
    // one unqualified name.
    boolean needFullPath = haveSamePresentation(exprType, expectedType);
    return message("go.inspection.problem.incompatible.types", getPresentationText(expr, needFullPath),
              getPresentationText(expectedType, needFullPath));
  }

  /**
   * Renders both types without resolving and without package qualifiers, then compares the text. A
   * null on either side gives false.
   */
  private static boolean haveSamePresentation(@Nullable GoType actual, @Nullable GoType expected) {
    if (actual == null || expected == null) return false;
    String actualType = GoPsiPresentationBuilder.create()
      .withoutResolve()
      .withoutStructureAndInterfaceContent()
      .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITHOUT_FULL_PATH)
      .build(actual);
    String expectedType = GoPsiPresentationBuilder.create()
      .withoutResolve()
      .withoutStructureAndInterfaceContent()
      .withPresentationFunction(NamedTypeWithoutQualifierPresentationFunction.WITHOUT_FULL_PATH)
      .build(expected);
    return Comparing.equal(actualType, expectedType);
  }

  @NotNull
  private static GoInspectionMessage expressionSwitchErrorMessage(@NotNull String switchExprText, @NotNull GoExpression caseExpr,
                                                                 @NotNull String expectedTypesText, boolean needFullPath) {
    // A nil case, or one whose type cannot be computed, has no actual type text, so the
    // "mismatched types" detail is left out.
    String actualTypeText = GoExpressionUtil.isNil(caseExpr) ? ""
                                                             : Optional.of(caseExpr)
      .map(e -> e.getGoType(null))
      .map(t -> getPresentationText(t, needFullPath))
      .orElse("");

    String details = !StringUtil.isEmpty(actualTypeText) && !StringUtil.isEmpty(expectedTypesText)
                     ? GoBundle.message("go.inspection.problem.mismatched.types", code(actualTypeText), code(expectedTypesText))
                     : "";
    // The message without a switch operand is used only when the given text is empty. Callers pass
    // "true" for a tagless switch.
    return StringUtil.isEmpty(switchExprText)
                                ? message("go.inspection.problem.incompatible.types.in.switch", code(caseExpr), details)
                                : message("go.inspection.problem.incompatible.types.in.switch.on.expression",
                                          code(caseExpr), code(switchExprText), details);
  }

  /**
   * Wraps a single expected type and its failed check as a one-item list, so return checks and
   * outside callers share the list-based reporting path, with conversion fixes turned on.
   */
  public static void registerProblemWithAdditionalInfoAndFixes(@NotNull GoProblemsHolder holder,
                                                               @NotNull GoExpression expression,
                                                               @NotNull GoInspectionMessage message,
                                                               @NotNull GoType expectedType,
                                                               @NotNull GoTypesCompatibilityInfo incompatibilityInfo) {
    List<GoExpectedTypeCompatibilityInfo> infos =
      Collections.singletonList(new GoExpectedTypeCompatibilityInfo(new GoExpectedTypeImpl(expectedType), incompatibilityInfo));
    registerProblemWithAdditionalInfoAndFixes(holder, expression, message, infos, true);
  }

  private static void registerProblemWithAdditionalInfoAndFixes(@NotNull GoProblemsHolder holder,
                                                                @NotNull GoExpression expression,
                                                                @NotNull GoInspectionMessage message,
                                                                @NotNull List<GoExpectedTypeCompatibilityInfo> failedCheckResult,
                                                                boolean suggestConversion) {
    GoInspectionMessage additionalInfo = additionalInfo(failedCheckResult);
    // The detail block is attached only when the failure has interface details. Otherwise the
    // plain message is reported.
    GoInspectionMessage fullMessage = additionalInfo != null ? new MessageWithAdditionalInfo(message, additionalInfo) : message;
    List<LocalQuickFix> fixes = additionalFixes(expression, failedCheckResult, suggestConversion);
    holder.registerProblem(expression, fullMessage, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  @Nullable
  private static GoInspectionMessage additionalInfo(@NotNull List<GoExpectedTypeCompatibilityInfo> incompatibilityInfos) {
    // Details are given only for a single failed check. With several expected types there is no
    // single interface to explain, and an empty list also gives null.
    if (incompatibilityInfos.size() > 1) return null;
    GoExpectedTypeCompatibilityInfo firstInfo = ContainerUtil.getFirstItem(incompatibilityInfos);
    GoTypesCompatibilityInfo firstResult = firstInfo != null ? firstInfo.getCompatibilityInfo() : null;
    GoDoesNotImplementInterfaceDetails details = firstResult != null ? ObjectUtils.tryCast(firstResult.getDetails(),
                                                                                         GoDoesNotImplementInterfaceDetails.class)
                                                                     : null;
    GoType interfaceType = details != null ? details.getInterfaceType() : null;
    if (interfaceType == null) return null;
    if (details instanceof GoDoesNotImplementInterfaceDetails.MethodMissing) {
      List<GoMethodSpec> methods = ((GoDoesNotImplementInterfaceDetails.MethodMissing)details).getMethods();
      // At most three missing methods are listed. With five missing, the first three are shown one
      // per line, followed by "...".
      List<GoMethodSpec> subList = methods.size() > 3 ? methods.subList(0, 3) : methods;
      String joined = StringUtil.join(subList, method -> getPresentationText((GoNamedSignatureOwner)method), BR);
      String methodsText = methods.size() != subList.size() ? joined + BR + "..." : joined;
      return message("go.inspection.problem.incompatible.types.some.methods.are.missing",
                     getPresentation(interfaceType),
                     boldStart(),
                     BR + GoInspectionUtil.xmlCode(methodsText),
                     BOLD_END);
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.AmbiguousMethods) {
      // Ambiguous methods are sorted by their rendered text, so the order in the message does not
      // depend on the order of the list.
      String methods = StreamEx.of(((GoDoesNotImplementInterfaceDetails.AmbiguousMethods)details).getMethods())
        .map(GoTypesCompatibilityInspection::getPresentationText)
        .sorted()
        .map(name -> code(GoInspectionUtil.xmlCode(name)))
        .joining(", ");
      return message("go.inspection.problem.incompatible.types.ambiguous.methods",
                     getPresentation(interfaceType),
                     boldStart(), methods, BOLD_END);
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod) {
      GoMethodDeclaration method = ((GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod)details).getMethod();
      // An unnamed method declaration is shown as "?".
      String methodName = ObjectUtils.notNull(method.getName(), "?");
      return message(
        "go.inspection.problem.incompatible.method.has.pointer.receiver",
        getPresentation(interfaceType),
        boldStart(),
        code(GoInspectionUtil.xmlCode(methodName)),
        BOLD_END);
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.SignatureDiffers) {
      GoMethodSpec need = ((GoDoesNotImplementInterfaceDetails.SignatureDiffers)details).getInterfaceMethod();
      GoMethodDeclaration have = ((GoDoesNotImplementInterfaceDetails.SignatureDiffers)details).getImplementedMethod();
      // The interface name and the needed signature each end with a line break, so the needed and
      // the present method signatures appear on separate lines under the interface name.
      return message(
        "go.inspection.problem.incompatible.need.method.have.method",
        getPresentation(interfaceType) + BR,
        boldStart(),
        GoInspectionUtil.xmlCode(getPresentationText(need)) + BR,
        GoInspectionUtil.xmlCode(getPresentationText(have)),
        BOLD_END
      );
    }
    if (details instanceof GoDoesNotImplementInterfaceDetails.InterfaceWithNonExportedMethodInDifferentPackage) {
      return message("go.inspection.problem.incompatible.unexported.method", getPresentation(interfaceType), boldStart(), BOLD_END);
    }

    // Any other interface detail type produces no detail block.
    return null;
  }

  @NotNull
  private static String getPresentation(GoType interfaceType) {
    // The type is rendered as HTML, escaped by xmlCode and then wrapped as code.
    return code(GoInspectionUtil.xmlCode(getPresentationText(interfaceType)));
  }

  @NotNull
  private static String getPresentationText(@NotNull GoType type) {
    return GoPsiPresentationBuilder
      .create()
      .withoutResolve()
      .withoutStructureAndInterfaceContent()
      .html()
      .build(type);
  }

  @NotNull
  private static String getPresentationText(@NotNull GoNamedSignatureOwner signatureOwner) {
    return GoPsiPresentationBuilder
      .create()
      .withoutResolve()
      .withoutStructureAndInterfaceContent()
      .html()
      .build(signatureOwner, false);
  }

  @NotNull
  private static String boldStart() {
    // Under the Darcula theme a fixed hex color is used. Otherwise the current foreground color is
    // converted to hex.
    String color = UIUtil.isUnderDarcula() ? "ffC800" : GuiUtils.colorToHex(JBColor.foreground());
    return String.format("<b color=%s>", color);
  }

  @NotNull
  private static List<LocalQuickFix> additionalFixes(@NotNull GoExpression expression,
                                                     @NotNull List<GoExpectedTypeCompatibilityInfo> failedCheckResult,
                                                     boolean suggestConversion) {
    List<LocalQuickFix> fixes = new SmartList<>();
    // Fixes are added in a fixed order: interface fixes first, then conversions, then signature
    // changes from enclosing constructs, and finally the function-type signature fix.
    addDoesNotImplementInterfaceFixes(expression, failedCheckResult, fixes);
    if (suggestConversion) {
      addConversionFixes(expression, failedCheckResult, fixes);
    }
    // Each search goes up to the nearest ancestor of that kind, so an argument inside a call
    // inside a return can get fixes from both.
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

    // getOnlyItem gives null unless exactly one check failed. The signature fix therefore runs
    // only for a single expected type.
    GoExpectedTypeCompatibilityInfo info = ContainerUtil.getOnlyItem(failedCheckResult);
    if (info != null) {
      GoType type = ObjectUtils.doIfNotNull(info.getExpectedType(), GoExpectedType::getType);
      PsiElement resolve = ObjectUtils.doIfNotNull(type, t -> t.resolve(expression));
      // The expected type is resolved to its type spec. When the declared type behind that spec is
      // a function type, its signature can be changed to fit the expression.
      GoSpecType specType = ObjectUtils.doIfCast(resolve, GoTypeSpec.class, typeSpec -> typeSpec.getSpecType());
      type = ObjectUtils.doIfNotNull(specType, sepcType -> sepcType.getType());
      GoSignature signature = ObjectUtils.doIfCast(type, GoFunctionType.class, functionType -> functionType.getSignature());
      if (signature != null) {
        new GoChangeSignatureFromFunctionTypeQuickFix(expression, signature).addIfAvailable(fixes);
      }
    }

    return fixes;
  }

  private static void addDoesNotImplementInterfaceFixes(@NotNull GoExpression targetExpression,
                                                        @NotNull List<GoExpectedTypeCompatibilityInfo> incompatibilityInfos,
                                                        @NotNull List<LocalQuickFix> result) {
    // As in additionalInfo, these fixes are only offered for a single failed check.
    if (incompatibilityInfos.size() > 1) return;
    GoExpectedTypeCompatibilityInfo firstInfo = ContainerUtil.getFirstItem(incompatibilityInfos);
    GoTypesCompatibilityInfo firstResult = firstInfo != null ? firstInfo.getCompatibilityInfo() : null;
    GoDoesNotImplementInterfaceDetails details = firstResult != null ? ObjectUtils.tryCast(firstResult.getDetails(),
                                                                                         GoDoesNotImplementInterfaceDetails.class)
                                                                     : null;
    if (details instanceof GoDoesNotImplementInterfaceDetails.MethodMissing) {
      GoType interfaceType = details.getInterfaceType();
      if (interfaceType == null) return;
      // A pointer type is unwrapped, so a *T that is missing methods leads to the declaration of
      // T.
      GoType type = GoPsiImplUtil.unwrapPointerIfNeeded(details.getType());
      PsiElement resolve = type != null ? type.resolve(targetExpression) : null;
      GoTypeSpec targetType = ObjectUtils.tryCast(resolve, GoTypeSpec.class);
      // The implement-methods fix is offered only when the type resolves to a top-level type
      // declaration, where methods can be added.
      if (GoPsiUtil.isTopLevelDeclaration(targetType)) {
        result.add(new GoImplementMissingMethodsQuickfix(targetExpression, interfaceType, targetType));
      }
    }
    else if (details instanceof GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod &&
             GoExpressionUtil.canTakeAddressOf(targetExpression)) {
      result.add(GoReplaceExpressionQuickFix.prependAmpersandQuickFix(targetExpression));
    }
  }

  private static void addConversionFixes(@NotNull GoExpression expression,
                                         @NotNull List<GoExpectedTypeCompatibilityInfo> incompatibilityInfos,
                                         @NotNull List<LocalQuickFix> result) {
    // Without a known expression type no conversion can be checked, and the loop adds nothing.
    GoType expressionType = expression.getGoType(null);
    for (GoExpectedTypeCompatibilityInfo info : incompatibilityInfos) {
      GoExpectedType expectedType = info.getExpectedType();
      GoTypesCompatibilityInfo incompatibilityInfo = info.getCompatibilityInfo();
      // Variadic expected types and interface failures are skipped. Interface failures get their
      // own fixes instead.
      if (expressionType == null ||
          expectedType == null ||
          expectedType.isVariadic() ||
          incompatibilityInfo.getDetails() instanceof GoDoesNotImplementInterfaceDetails) continue;
      GoType type = expectedType.getType();
      if (type != null &&
          GoInvalidExpressionConversionInspection.isValidConversion(expression, expressionType, type, true) == ThreeState.YES) {
        result.add(new GoConvertToExpectedTypeQuickFix(type, expressionType));
      }

      // A string-like expected type may accept more than the plain string type, so a conversion to
      // the builtin string is also offered when it is valid.
      if (expectedType instanceof GoStringLikeExpectedType) {
        GoType stringType = GoPsiImplUtil.getBuiltinType("string", expression);
        if (stringType != null &&
            GoInvalidExpressionConversionInspection.isValidConversion(expression, expressionType, stringType, true) == ThreeState.YES) {
          result.add(new GoConvertToExpectedTypeQuickFix(stringType, expressionType));
        }
      }
    }
  }

  /**
   * Combines a main message with an HTML detail block. The template used is the main message's.
   */
  private static class MessageWithAdditionalInfo implements GoInspectionMessage {
    private final GoInspectionMessage myMessage;
    private final GoInspectionMessage myAdditionalInfo;

    MessageWithAdditionalInfo(@NotNull GoInspectionMessage message, @NotNull GoInspectionMessage additionalInfo) {
      myMessage = message;
      myAdditionalInfo = additionalInfo;
    }

    @NotNull
    @Override
    public String getTemplate() {
      // The template comes from the main message, not from the additional info.
      return myMessage.getTemplate();
    }

    @Override
    public String toString() {
      // The main text is escaped except for its code tags. The detail is appended as it is,
      // because additionalInfo builds it as HTML and escapes its parts with xmlCode.
      return "<html>" + GoInspectionUtil.escapeAllExceptCodeTags(myMessage.toString()) + BR + myAdditionalInfo.toString() + "</html>";
    }
  }

  /**
   * Renders named types by their short name, optionally prefixed with the quoted import path of
   * the package that declares them. The two shared instances cover both modes.
   */
  private final static class NamedTypeWithoutQualifierPresentationFunction implements GoPsiPresentationFunction {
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
      // Elements that are not types are rendered by their source text.
      if (!(e instanceof GoType)) {
        return e.getText();
      }
      if (!GoTypeUtil.isNamedType((GoType)e)) {
        return ((GoType)e).getPresentationText();
      }
      String text = ((GoType)e).getPresentationText();

      // For a presentation such as "pkg.Kind" only "Kind" is kept. Text without a dot is used as
      // it is.
      String name = text.contains(".") ? StringUtil.substringAfterLast(text, ".") : text;
      // This null check is a fallback: the substring is only taken when the text contains a dot.
      if (name == null) {
        return text;
      }

      if (!myWithFullPath) {
        return name;
      }
      String path = calcPath((GoType)e);
      // With a path the result looks like "\"a/b\".Kind". An empty or null path falls back to the
      // bare name.
      return StringUtil.isNotEmpty(path) ? "\"" + path + "\"" + "." + name : name;
    }

    @Nullable
    private static String calcPath(@Nullable GoType type) {
      if (type == null) {
        return null;
      }
      GoTypeReferenceExpression reference = GoPsiImplUtil.findTypeReference(type);
      // A spec type is its own declaration. Other types are resolved through their type reference,
      // if they have one.
      PsiElement resolve = type instanceof GoSpecType ? type : reference != null ? reference.resolve() : null;
      PsiFile file = resolve == null ? null : resolve.getContainingFile();
      // Builtin types get no path. Types declared in a Go file get that file's import path, and
      // any other file gives null.
      return GoPsiImplUtil.builtin(file)
             ? null
             : file instanceof GoFile
               ? ((GoFile)file).getImportPath(false)
               : null;
    }
  }
}
