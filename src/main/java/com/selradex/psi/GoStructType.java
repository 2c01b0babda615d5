/*
 * A struct type: the struct keyword, its braces and its field declarations.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoStructType extends GoType {
  @Nullable PsiElement getStruct();
  @Nullable PsiElement getLbrace();
  @Nullable PsiElement getRbrace();
  @NotNull List<GoFieldDeclaration> getFieldDeclarationList();
  /**
   * The named elements that define the fields, as opposed to the declaration nodes above. Unlike
   * that list, this one may be null.
   */
  @Nullable List<GoNamedElement> getFieldDefinitions();
}
