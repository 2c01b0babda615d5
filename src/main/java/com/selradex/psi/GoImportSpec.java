/*
 * One imported package: an optional dot or alias, the quoted path literal and its path string;
 * resolve maps it, given a resolve state, to packages for the path, or null.
 */
package com.selradex.psi;

import com.selradex.psi.impl.GoPackage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface GoImportSpec extends GoNamedElement {
  @Nullable PsiElement getDot();
  @Nullable GoStringLiteral getStringLiteral();
  @Nullable String getAlias();
  @Nullable String getPath();
  boolean isDot();
  @Nullable Collection<GoPackage> resolve(@Nullable ResolveState context);
}
