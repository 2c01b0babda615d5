/*
 * A simple statement. Its nullable getters give whichever part it has: a short var declaration, a
 * left-hand list, an expression or a nested statement.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoSimpleStatement extends GoStatement {
  @Nullable GoShortVarDeclaration getShortVarDeclaration();
  @Nullable GoLeftHandExprList getLeftHandExprList();
  @Nullable GoExpression getExpression();
  @Nullable GoStatement getStatement();
}
