package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks an expression switch: at most one default clause, and a tag whose values can be compared
 * with the cases.
 */
public class GoExpressionSwitchStatementSpecChecker extends GoSpecCheckerBase<GoExprSwitchStatement> {
  public GoExpressionSwitchStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoExprSwitchStatement switchStatement) {
    List<GoCaseClause> defaults = ContainerUtil.filter(switchStatement.getExprCaseClauseList(), c -> c.getDefault() != null);
    if (defaults.size() > 1) {
      GoSpecCheckerUtil.reportMultipleDefaults("switch", defaults, myHolder);
    }
    GoExpression tag = switchStatement.getCondition();
    GoType type = tag != null ? tag.getGoType(null) : null;
    // A slice, map or function value can only be compared to nil, which a switch does not allow.
    if (type != null && !GoTypeUtil.isComparable(type, tag)) {
      myHolder.newErrorAnnotation(tag, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.switch.on", tag.getText(),
                                                                           type.getPresentationText())).create();
    }
  }
}
