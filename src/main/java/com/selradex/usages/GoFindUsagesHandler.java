package com.selradex.usages;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the usages of a Go element where it can be used: an import or a name declared inside a
 * function in its file, an unexported name in its package, an exported one wherever its package
 * can be imported.
 */
public class GoFindUsagesHandler extends FindUsagesHandler {
  public GoFindUsagesHandler(@NotNull PsiElement element) {
    super(element);
  }

  @NotNull
  @Override
  public FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    FindUsagesOptions options = super.getFindUsagesOptions(dataContext);
    PsiElement element = getPsiElement();
    PsiFile file = element.getContainingFile();
    if (file == null) return options;
    options.searchScope = element instanceof GoImportSpec || !GoPsiUtil.isTopLevelDeclaration(element) ? GlobalSearchScope.fileScope(file)
                          : element instanceof GoNamedElement && ((GoNamedElement)element).isPublic() ? GoUtil.goPathUseScope(element)
                          : GoPackageUtil.packageScope(file);
    return options;
  }
}
