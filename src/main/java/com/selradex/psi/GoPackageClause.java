/*
 * The package clause of a file: the keyword, the name identifier and the name's text.
 */
package com.selradex.psi;

import com.selradex.psi.impl.GoPackage;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoPackageClause extends GoCompositeElement {
  @Nullable PsiElement getPackage();
  @Nullable PsiElement getIdentifier();
  @Nullable String getName();
}
