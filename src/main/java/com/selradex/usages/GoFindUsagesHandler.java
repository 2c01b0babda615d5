package com.selradex.usages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the usages of a Go element where it can be used: an unexported name only in its package, a
 * local one only in its function.
 */
public class GoFindUsagesHandler extends FindUsagesHandler {
  public GoFindUsagesHandler(@NotNull PsiElement element) {
    super(element);
  }

  @NotNull
  @Override
  public FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    FindUsagesOptions options = super.getFindUsagesOptions(dataContext);
    options.searchScope = getPsiElement().getUseScope();
    return options;
  }
}
