package com.selradex.go;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows Go declarations in a list of navigation targets: by name, or, for methods, which share
 * their name in such lists, by owner type and name ("T.Read"). The container is the file when it
 * lies in the directory of the context, else the import path of its package.
 */
public class GoMethodRenderer extends PsiElementListCellRenderer<PsiElement> {
  @NotNull private final PsiElement myContext;
  private final boolean myByOwner;

  GoMethodRenderer(@NotNull PsiElement context, boolean byOwner) {
    myContext = context;
    myByOwner = byOwner;
  }

  @NotNull
  public static GoMethodRenderer getSameNames(@NotNull PsiElement context) {
    return new GoMethodRenderer(context, true);
  }

  @Override
  public String getElementText(PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
    GoTypeSpec owner = !myByOwner ? null
                       : element instanceof GoMethodDeclaration ? ((GoMethodDeclaration)element).resolveTypeSpec()
                       : PsiTreeUtil.getParentOfType(element, GoTypeSpec.class);
    return owner != null ? owner.getName() + "." + name : name;
  }

  @Nullable
  @Override
  protected String getContainerText(PsiElement element, String name) {
    PsiFile file = element.getContainingFile();
    PsiFile contextFile = myContext.getContainingFile();
    if (file == null || contextFile != null && Comparing.equal(file.getOriginalFile().getParent(), contextFile.getOriginalFile().getParent())) {
      return file != null ? file.getName() : null;
    }
    String importPath = file instanceof GoFile ? ((GoFile)file).getImportPath(false) : null;
    return importPath != null ? importPath : file.getName();
  }
}
