package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * An element that names another one.
 */
public interface GoResolvable extends PsiElement {
  @Nullable
  PsiElement resolve();
}
