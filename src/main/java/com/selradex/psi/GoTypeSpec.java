/*
 * One named type in a type declaration. An assign token, as in type A = B, marks an alias, which
 * isTypeAlias reports.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoTypeSpec extends GoNamedElement {
  @Nullable PsiElement getAssign();
  @Nullable GoSpecType getSpecType();
  boolean isTypeAlias();
  @NotNull List<GoMethodDeclaration> getMethods();
  @NotNull List<GoNamedSignatureOwner> getAllMethods();
}
