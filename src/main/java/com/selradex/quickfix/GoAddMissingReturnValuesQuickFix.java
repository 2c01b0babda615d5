package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Completes a return statement with too few values: each value keeps the first result, in order,
 * that it can be assigned to, and the results left over get their zero values.
 */
public class GoAddMissingReturnValuesQuickFix extends LocalQuickFixBase {
  public GoAddMissingReturnValuesQuickFix() {
    super("Add missing return values");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    GoReturnStatement statement = ObjectUtils.tryCast(descriptor.getPsiElement(), GoReturnStatement.class);
    GoSignatureOwner owner = statement != null && statement.isValid() ? PsiTreeUtil.getParentOfType(statement, GoSignatureOwner.class) : null;
    if (owner == null) return;
    List<GoType> results = GoTypeUtil.getListOfTypesFromTypeList(owner.getResultType());
    List<GoExpression> values = statement.getExpressionList();
    // a call giving several values stands alone in a return
    if (values.size() >= results.size() || GoTypeUtil.getTypesOfExpressions(values).size() != values.size()) return;
    String[] slots = new String[results.size()];
    int next = 0;
    for (int i = 0; i < values.size(); i++) {
      GoExpression value = values.get(i);
      int slot = next;
      // the values after this one keep a result each
      for (int j = next; j <= results.size() - values.size() + i; j++) {
        if (GoTypeUtil.isAssignable(results.get(j), value.getGoType(null), value, false)) {
          slot = j;
          break;
        }
      }
      slots[slot] = value.getText();
      next = slot + 1;
    }
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] == null) slots[i] = ObjectUtils.notNull(GoZeroValue.of(results.get(i)).getText(), "nil");
    }
    statement.replace(GoElementFactory.createReturnStatement(project, String.join(", ", slots)));
  }
}
