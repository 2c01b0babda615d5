/*
 * An if statement: keyword, optional init statement and semicolon, the condition, body block and
 * else branch; getCondition and getInitStatement are named views beside the raw getters.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoIfStatement extends GoStatement {
  @Nullable PsiElement getIf();
  @Nullable GoStatement getStatement();
  @Nullable PsiElement getSemicolon();
  @Nullable GoExpression getExpression();
  @Nullable GoBlock getBlock();
  @Nullable GoElseStatement getElseStatement();
  @Nullable GoExpression getCondition();
  @Nullable GoStatement getInitStatement();
}
