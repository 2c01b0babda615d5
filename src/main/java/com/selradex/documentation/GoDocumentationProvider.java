package com.selradex.documentation;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.presentation.GoPresentationUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public class GoDocumentationProvider {
  private GoDocumentationProvider() {
  }

  /**
   * The qualified name documentation refers to a function or method by: fmt.Println,
   * http.Client.Do; the import path in place of the package name, and the parameters, when asked.
   * Null for what has no name (function literals and types).
   */
  @Nullable
  public static String getReferenceText(@Nullable GoSignatureOwner owner, boolean withParameters, boolean withImportPath) {
    if (!(owner instanceof GoNamedElement) || ((GoNamedElement)owner).getName() == null) return null;
    PsiFile file = owner.getContainingFile();
    String pkg = file instanceof GoFile ? withImportPath ? ((GoFile)file).getImportPath(false) : ((GoFile)file).getPackageName() : null;
    GoTypeSpec type = owner instanceof GoMethodDeclaration ? ((GoMethodDeclaration)owner).resolveTypeSpec()
                                                           : PsiTreeUtil.getParentOfType(owner, GoTypeSpec.class);
    StringBuilder text = new StringBuilder();
    if (pkg != null) text.append(pkg).append('.');
    if (type != null) text.append(type.getName()).append('.');
    text.append(((GoNamedElement)owner).getName());
    GoSignature signature = owner.getSignature();
    if (withParameters && signature != null) text.append(GoPresentationUtil.getParameterPresentation(signature.getParameters()));
    return text.toString();
  }
}
