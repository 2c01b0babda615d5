/*
 * Reports spec errors for an increment or decrement statement by passing its operand to the shared
 * assignment-target check that assignments and range clauses also use.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoIncDecStatement;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Performs all spec-related checks for inc/dec statements.
 */
public class GoIncDecStatementSpecChecker extends GoSpecCheckerBase<GoIncDecStatement> {

  public GoIncDecStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoIncDecStatement incDecStatement) {
    // The helper takes a list, so the single operand is wrapped in an immutable one-element list.
    GoSpecCheckerUtil.checkLeftHandSideOfAssignment(Collections.singletonList(incDecStatement.getExpression()), myHolder);
  }
}
