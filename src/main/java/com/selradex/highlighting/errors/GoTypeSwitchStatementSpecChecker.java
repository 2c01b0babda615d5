/*
 * Reports a type switch that has more than one default clause: clauses with a default keyword are
 * collected, and if two or more remain, the shared helper reports them through this checker's
 * holder.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoTypeSwitchStatement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoTypeSwitchStatementSpecChecker extends GoSpecCheckerBase<GoTypeSwitchStatement> {


  public GoTypeSwitchStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoTypeSwitchStatement switchStatement) {
    List<GoCaseClause> defaults = ContainerUtil.filter(switchStatement.getTypeCaseClauseList(), c -> c.getDefault() != null);
    if (defaults.size() > 1) {
      // The "switch" label is passed to the helper, which reports every collected default clause.
      GoSpecCheckerUtil.reportMultipleDefaults("switch", defaults, myHolder);
    }
  }
}
