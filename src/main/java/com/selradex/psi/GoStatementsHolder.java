package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A block or a case clause: something that holds a list of statements.
 */
public interface GoStatementsHolder extends GoCompositeElement {
  @NotNull
  List<GoStatement> getStatementList();
}
