/*
 * An interface type: keyword, braces and method specs; getMethods and getAllMethods give further
 * method lists, the latter never null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoInterfaceType extends GoType {
  @Nullable PsiElement getInterface();
  @Nullable PsiElement getLbrace();
  @Nullable PsiElement getRbrace();
  @NotNull List<GoMethodSpec> getMethodSpecList();
  @Nullable List<GoMethodSpec> getMethods();
  @NotNull List<GoMethodSpec> getAllMethods();
}
