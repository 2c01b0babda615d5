/*
 * Reports Go spec errors for assignments, var specs and duplicate default clauses through an
 * annotation holder, attaching quick fixes to each error. Count checking compares left-side
 * targets with right-side expressions, first expanding a lone right-hand expression to its result
 * count. It then builds one error annotation whose fixes depend on whether values outnumber
 * targets and whether the values are separate expressions. Left-hand checks flag every expression
 * that cannot be assigned to, and each surplus default is flagged with a fix that navigates to the
 * first one. The withQuickFix overloads register a fix on a builder and return it, so callers must
 * still call create().
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoAnnotationHolderBase;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoChangeResultParametersInAssignmentQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInVarSpecQuickFix;
import com.selradex.quickfix.GoDeleteExtraExpressionsQuickFix;
import com.selradex.quickfix.GoInsertBlankIdentifiersQuickFix;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class GoSpecCheckerUtil {
  public static void checkAssignmentCountMismatch(@NotNull PsiElement assignmentLikeElement,
                                                  @NotNull List<? extends PsiElement> left,
                                                  @NotNull List<GoExpression> right,
                                                  @NotNull GoAnnotationHolder holder) {
    int exprsCount = right.size();
    // With no right-hand expressions there is nothing to compare against, so nothing is reported.
    if (exprsCount == 0) {
      return;
    }
    int targetsCount = left.size();
    if (exprsCount == 1) {
      GoExpression singleExpr = right.get(0);
      // Two targets fed by one expression whose second boolean value may be omitted are accepted
      // without checking the result count.
      if (targetsCount == 2 && GoExpressionUtil.hasSecondBoolValueWhichCanBeOmitted(singleExpr)) {
        return;
      }
      // A lone expression, typically a call, stands for all of its results. Example: a, b, c :=
      // f() with f yielding 2 results gives targets 3 versus 2, and an error without the
      // delete-expressions fix.
      exprsCount = GoInspectionUtil.getExpressionResultCount(singleExpr);
      // A count of -1 or 0 is skipped, so only a known, nonzero result count can trigger an error.
      if (exprsCount != -1 && exprsCount != 0 && targetsCount != exprsCount) {
        createErrorAnnotation(holder, assignmentLikeElement, targetsCount, exprsCount, false);
      }
      return;
    }
    // Example: a, b = 1, 2, 3 gives 2 targets versus 3 expressions, reported with
    // deleteExtraExpressions set.
    if (targetsCount != exprsCount) {
      createErrorAnnotation(holder, assignmentLikeElement, targetsCount, exprsCount, true);
    }
  }

  private static void createErrorAnnotation(@NotNull GoAnnotationHolder holder,
                                            @NotNull PsiElement assignmentLikeElement,
                                            int targetsCount, int expressionsCount, boolean deleteExtraExpressions) {
    GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.assignment.count.mismatch", targetsCount, expressionsCount);
    AnnotationBuilder annotation = holder.newErrorAnnotation(assignmentLikeElement, message);
    // The count passed on is expressions minus targets, so it is positive exactly when the
    // too-many-values fixes are requested. Example: 2 targets and 3 expressions give 1.
    List<LocalQuickFix> fixes = createFixes(assignmentLikeElement,
                                            targetsCount < expressionsCount,
                                            deleteExtraExpressions,
                                            expressionsCount - targetsCount);
    for (LocalQuickFix fix : fixes) {
      annotation = withQuickFix(annotation, fix, assignmentLikeElement, message);
    }
    annotation.create();
  }

  @NotNull
  private static List<LocalQuickFix> createFixes(@NotNull PsiElement assignmentLikeElement, boolean needAssignmentCountMismatchFixes,
                                                 boolean deleteExtraExpressions, int count) {
    List<LocalQuickFix> fixes = new SmartList<LocalQuickFix>();
    // The false argument lets the element itself match, not only its ancestors; each enclosing
    // construct found offers its own result-parameter fix.
    GoAssignmentStatement assignment = PsiTreeUtil.getParentOfType(assignmentLikeElement, GoAssignmentStatement.class, false);
    if (assignment != null) {
      new GoChangeResultParametersInAssignmentQuickFix(assignment).addIfAvailable(fixes);
    }
    GoVarSpec varSpec = PsiTreeUtil.getParentOfType(assignmentLikeElement, GoVarSpec.class, false);
    if (varSpec != null) {
      new GoChangeResultParametersInVarSpecQuickFix(varSpec).addIfAvailable(fixes);
    }
    // Blank-identifier insertion, and deletion for separate expressions, is offered only when
    // values outnumber targets; with fewer values only the result-parameter fixes remain.
    if (needAssignmentCountMismatchFixes) {
      fixes.add(new GoInsertBlankIdentifiersQuickFix(count));
      if (deleteExtraExpressions) {
        fixes.add(new GoDeleteExtraExpressionsQuickFix(count));
      }
    }
    return fixes;
  }

  /**
   * Every expression that cannot be assigned to gets its own error instead of stopping at the
   * first. The result is false if any was reported.
   */
  public static boolean checkLeftHandSideOfAssignment(@NotNull List<GoExpression> leftHandSide, @NotNull GoAnnotationHolder holder) {
    boolean noProblems = true;
    for (GoExpression expression : leftHandSide) {
      if (!canBeOnLeftHandSide(expression)) {
        holder.newErrorAnnotation(expression, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.assign.to.expression", expression.getText())).create();
        noProblems = false;
      }
    }
    return noProblems;
  }

  private static boolean canBeOnLeftHandSide(@NotNull GoExpression expression) {
    GoExpression unwrapped = expression.unwrapParentheses();
    // An expression whose unwrapping yields null is accepted. Otherwise it must be the blank
    // identifier, a map index expression or addressable.
    return unwrapped == null ||
           GoExpressionUtil.isBlankGoReferenceExpression(unwrapped) ||
           GoPsiImplUtil.isMapIndexExpr(unwrapped) ||
           GoExpressionUtil.isAddressable(unwrapped);
  }

  public static void reportMultipleDefaults(@NotNull String statementName,
                                            @NotNull List<GoCaseClause> defaultCases,
                                            @NotNull GoAnnotationHolder holder) {
    // The list must be non-empty, since the first entry is read unconditionally. The first default
    // is kept, and only the later ones are reported.
    GoCaseClause firstClause = defaultCases.get(0);
    // One navigate fix instance pointing at the first default is shared by every reported
    // duplicate.
    GoNavigateToQuickFix navigateToQuickFix = new GoNavigateToQuickFix(firstClause, "duplicated default");
    for (int i = 1; i < defaultCases.size(); ++i) {
      // Checking for cancellation each iteration lets a long list of duplicates be interrupted.
      ProgressManager.checkCanceled();
      PsiElement aDefault = defaultCases.get(i).getDefault();
      // Every clause in the list is expected to carry a default keyword, which becomes the error's
      // anchor.
      assert aDefault != null;
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.multiple.defaults", statementName);
      withQuickFix(holder.newErrorAnnotation(aDefault, message), navigateToQuickFix, aDefault, message).create();
    }
  }

  @Contract(pure = true)
  @NotNull
  public static AnnotationBuilder withQuickFix(@NotNull AnnotationBuilder annotation, @NotNull LocalQuickFix fix,
                                               @NotNull PsiElement element, @NotNull GoInspectionMessage message) {
    // Registers the fix with a descriptor built from the element and message, and returns the
    // builder so calls can be chained.
    return annotation.newLocalQuickFix(fix, GoAnnotationHolderBase.createDescriptor(element, message)).registerFix();
  }

  @Contract(pure = true)
  @NotNull
  public static AnnotationBuilder withQuickFix(@NotNull AnnotationBuilder annotation, @NotNull LocalQuickFix fix,
                                               @NotNull PsiElement element, @NotNull TextRange range,
                                               @NotNull GoInspectionMessage message) {
    // Same as the other overload, but the descriptor also carries an explicit text range within
    // the element.
    return annotation.newLocalQuickFix(fix, GoAnnotationHolderBase.createDescriptor(element, range, message)).registerFix();
  }
}
