// Host stand-in (stubs/): makes find-usages handlers for the elements it can search (registered in
// plugin.xml as findUsagesHandlerFactory).
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FindUsagesHandlerFactory {
  public abstract boolean canFindUsages(@NotNull PsiElement element);

  /** Null when no search should run. */
  @Nullable public abstract FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages);
}
