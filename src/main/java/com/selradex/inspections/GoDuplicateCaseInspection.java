/*
 * Reports duplicate cases in Go switch statements. For an expression switch the visitor collects
 * every case expression into one flat list. For a type switch it collects every type listed across
 * all clauses. Both lists go through a shared pairwise check, which sorts each duplicate pair into
 * errors or warnings. It then registers one problem per flagged element, with a quick fix that
 * jumps to the matching case.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.selradex.util.Value;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDuplicateCaseInspection extends GoInspectionBase {
  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
        List<GoExpression> list = new SmartList<>();
        // Flattening lets cases in different clauses be compared: `case 1, 2:` followed by `case
        // 2:` gives the list 1, 2, 2.
        o.getExprCaseClauseList().forEach(clause -> list.addAll(clause.getExpressionList()));
        checkCollection(list, o);
      }

      @Override
      public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement o) {
        List<GoType> types = new SmartList<>();
        for (GoTypeCaseClause clause : o.getTypeCaseClauseList()) {
          // A clause may name several types, and each is added separately so that a type repeated
          // within one clause is also caught.
          types.addAll(GoTypeUtil.getListOfTypesFromTypeList(clause.getType()));
        }
        checkCollection(types, o);
      }

      private <T extends PsiElement> void checkCollection(List<T> list, @NotNull PsiElement context) {
        ProblemHighlightType warningHighlightingType = nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, context);
        // Identity maps keep distinct elements apart even when they compare equal. Each key is a
        // flagged element, and its value is the case its quick fix navigates to.
        Map<T, T> errors = ContainerUtil.newIdentityTroveMap();
        Map<T, T> warnings = ContainerUtil.newIdentityTroveMap();
        
        // Each element is compared only with those after it, so every unordered pair is examined
        // once.
        for (int i = 0; i < list.size(); i++) {
          T l = list.get(i);
          if (l != null) {
            for (int j = i + 1; j < list.size(); j++) {
              T r = list.get(j);
              // The identity check skips an element that appears twice in the list, so it is not
              // matched against itself.
              if (l != r && r != null) {
                ProblemHighlightType highlightType = getHighlightingType(l, r, warningHighlightingType);
                if (highlightType != null) {
                  if (highlightType == warningHighlightingType) {
                    warnings.put(r, l);
                  }
                  else {
                    errors.put(r, l);
                  }
                  // The later element is recorded pointing back to the earlier one, and the earlier
                  // one too unless it is already recorded; all are reported once after the loop.
                  (highlightType == warningHighlightingType ? warnings : errors).putIfAbsent(l, r);
                  // Stop at the first later duplicate, so each element is linked only to its
                  // nearest match; for cases 1, 1, 1 the first points to the second, and the second
                  // and third each point back to the element before them.
                  break;
                }
              }
            }
          }
        }
        
        // Errors are registered before warnings are pruned, so the stronger level wins for an
        // element found in both maps.
        errors.forEach((e, dup) -> registerProblem(e, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, dup));
        // an element already reported as an error is not reported again as a warning
        warnings.keySet().removeAll(errors.keySet());
        warnings.forEach((e, dup) -> registerProblem(e, warningHighlightingType, dup));
      }

      private void registerProblem(@NotNull PsiElement e, @NotNull ProblemHighlightType highlightType, @NotNull PsiElement duplicate) {
        // The message embeds the element's own source text, and the quick fix points at the
        // element it was paired with.
        holder.registerProblem(e, message("Duplicate case %s #loc", e.getText()), highlightType, new GoNavigateToQuickFix(duplicate, "duplicated case"));
      }

      @Nullable
      private <T> ProblemHighlightType getHighlightingType(T l, T r, @NotNull ProblemHighlightType warningHighlightingType) {
        // Types give an error only when GoTypeUtil.identical holds; they never give a weak
        // warning.
        if (l instanceof GoType && r instanceof GoType) {
          return GoTypeUtil.identical((GoType)l, (GoType)r, null) ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : null;
        }
        if (l instanceof GoExpression && r instanceof GoExpression) {
          GoExpression left = (GoExpression)l;
          GoExpression right = (GoExpression)r;
          Value value = left.getValue();
          // Equal computed values give an error only when both sides are constant, as with `case
          // 1:` twice. If either side is not constant, they give a warning.
          if (value != null && value.equals(right.getValue())) {
            return left.isConstant() && right.isConstant() ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : warningHighlightingType;
          }
          else if (GoExpressionUtil.identical(left, right)) {
            return warningHighlightingType;
          }
        }
        // A type paired with an expression, or a pair with no match, reports nothing.
        return null;
      }
    };
  }
}
