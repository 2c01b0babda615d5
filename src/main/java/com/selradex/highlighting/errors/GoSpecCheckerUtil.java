/*
 * Reports Go spec errors through an annotation holder: target and value count mismatches in
 * assignments, left-hand expressions that cannot be assigned to, and extra default clauses in a
 * switch-like statement. The count check gets its quick fixes from createFixes, which adds
 * result-parameter fixes for an enclosing assignment statement or var spec, and also
 * blank-identifier and delete-expression fixes when values outnumber targets. The public methods
 * only annotate and never change the tree.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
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
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoSpecCheckerUtil {
  public static void checkAssignmentCountMismatch(@NotNull PsiElement assignmentLikeElement,
                                                     @NotNull List<? extends PsiElement> left,
                                                     @NotNull List<GoExpression> right,
                                                     @NotNull GoAnnotationHolder holder) {
    int exprsCount = right.size();
    // An empty right side is never reported, whatever the target count.
    if (exprsCount == 0) return;

    int targetsCount = left.size();
    if (exprsCount == 1) {
      GoExpression singleExpr = right.get(0);
      // a single expression with an omittable second bool value may fill two targets
      if (targetsCount == 2) {
        if (GoExpressionUtil.hasSecondBoolValueWhichCanBeOmitted(singleExpr)) {
          return;
        }
      }

      // One call-like expression may yield several values, so its result count replaces the
      // expression count; e.g. a, b, c = f() with f returning two values gives "3 = 2". A result
      // count of -1 or 0 is not reported.
      exprsCount = GoInspectionUtil.getExpressionResultCount(singleExpr);
      if (exprsCount != -1 && exprsCount != 0 && targetsCount != exprsCount) {
        holder.createErrorAnnotation(assignmentLikeElement, GoInspectionMessage.message("Assignment count mismatch: %d = %d", targetsCount, exprsCount),
                                     createFixes(assignmentLikeElement, targetsCount < exprsCount, false, exprsCount - targetsCount));
      }
    }
    else if (targetsCount != exprsCount) {
      // Each of several expressions supplies one value; e.g. a, b = 1, 2, 3 gives "2 = 3" with
      // count 1, offering one blank identifier to insert and one expression to delete.
      holder.createErrorAnnotation(assignmentLikeElement, GoInspectionMessage.message("Assignment count mismatch: %d = %d", targetsCount, exprsCount),
                                   createFixes(assignmentLikeElement, targetsCount < exprsCount, true, exprsCount - targetsCount));
    }
  }

  /**
   * Both parent lookups pass false for strictness, so the element itself may be the statement or
   * spec. Result-parameter fixes enter only through addIfAvailable; the count fixes need fewer
   * targets than values.
   */
  @NotNull
  private static LocalQuickFix[] createFixes(@NotNull PsiElement assignmentLikeElement,
                                             boolean needAssignmentCountMismatchFixes,
                                             boolean deleteExtraExpressions,
                                             int count) {
    List<LocalQuickFix> fixes = new SmartList<LocalQuickFix>();

    GoAssignmentStatement assignment = PsiTreeUtil.getParentOfType(assignmentLikeElement, GoAssignmentStatement.class, false);
    if (assignment != null) {
      new GoChangeResultParametersInAssignmentQuickFix(assignment).addIfAvailable(fixes);
    }
    GoVarSpec varSpec = PsiTreeUtil.getParentOfType(assignmentLikeElement, GoVarSpec.class, false);
    if (varSpec != null) {
      new GoChangeResultParametersInVarSpecQuickFix(varSpec).addIfAvailable(fixes);
    }

    if (needAssignmentCountMismatchFixes) {
      fixes.add(new GoInsertBlankIdentifiersQuickFix(count));
      if (deleteExtraExpressions) {
        fixes.add(new GoDeleteExtraExpressionsQuickFix(count));
      }
    }

    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Keeps going after a failure so every bad target gets its own error, and returns false if any
   * was reported.
   */
  public static boolean checkLeftHandSideOfAssignment(@NotNull List<GoExpression> leftHandSide, @NotNull GoAnnotationHolder holder) {
    boolean noProblems = true;
    for (GoExpression expression : leftHandSide) {
      if (!canBeOnLeftHandSide(expression)) {
        holder.createErrorAnnotation(expression, GoInspectionMessage.message("Cannot assign to %s", expression.getText()));
        noProblems = false;
      }
    }
    return noProblems;
  }

  private static boolean canBeOnLeftHandSide(@NotNull GoExpression expression) {
    // A null unwrap result passes unreported; otherwise the blank identifier, a map index or an
    // addressable expression is accepted.
    GoExpression unwrapped = expression.unwrapParentheses();
    return unwrapped == null || GoExpressionUtil.isBlankGoReferenceExpression(unwrapped) || GoPsiImplUtil.isMapIndexExpr(unwrapped) ||
           GoExpressionUtil.isAddressable(unwrapped);
  }

  /**
   * The list must be non-empty, as get(0) fails otherwise. The first default stays unmarked and
   * every later one is reported, all sharing one fix that navigates back to the first.
   */
  public static void reportMultipleDefaults(@NotNull String statementName, @NotNull List<GoCaseClause> defaultCases, @NotNull GoAnnotationHolder holder) {
    GoCaseClause firstClause = defaultCases.get(0);
    GoNavigateToQuickFix navigateToQuickFix = new GoNavigateToQuickFix(firstClause, "duplicated default");
    for (int i = 1; i < defaultCases.size(); i++) {
      // Lets the loop stop as soon as the running highlighting pass is canceled.
      ProgressManager.checkCanceled();
      PsiElement aDefault = defaultCases.get(i).getDefault();
      // Each clause passed in is expected to carry a default keyword.
      assert aDefault != null;
      holder.createErrorAnnotation(aDefault, GoInspectionMessage.message("Multiple defaults in %s", statementName),
                                   navigateToQuickFix);
    }
  }
}
