package com.selradex.psi;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.Nullable;

public interface GoNamedElement extends GoCompositeElement, GoTypeOwner, PsiNameIdentifierOwner, NavigatablePsiElement {
  GoNamedElement[] EMPTY_ARRAY = new GoNamedElement[0];

  @Nullable
  PsiElement getIdentifier();

  @Nullable
  @Override
  String getName();

  /**
   * Exported: the name starts with an upper-case letter.
   */
  boolean isPublic();

  /**
   * The blank identifier "_".
   */
  boolean isBlank();

  @Override
  GoFile getContainingFile();

  /**
   * The name with the package name before it.
   */
  @Nullable
  String getQualifiedName();

  /**
   * Its doc comment marks it "Deprecated: ".
   */
  boolean isDeprecated();
}
