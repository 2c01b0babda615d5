/*
 * The case head of a select clause: the case keyword and either a send or a receive statement.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoCommCase extends GoCompositeElement {
  @Nullable PsiElement getCase();
  @Nullable GoSendStatement getSendStatement();
  @Nullable GoRecvStatement getRecvStatement();
}
