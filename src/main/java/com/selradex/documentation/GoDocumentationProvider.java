package com.selradex.documentation;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.presentation.GoPresentationUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What documentation tells of elements: the name it refers to a function by, and the comments that
 * belong to an element: those right above it (no blank line between) and those after it on its last
 * line. Comments stand outside the elements they precede, so the search above starts from the
 * outermost element that begins where the element does; the comments after it are its own siblings, so
 * that a value and the spec it ends do not both take the comment after the spec.
 */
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

  @NotNull
  public static List<PsiComment> getUpperComments(@NotNull PsiElement element) {
    while (element.getPrevSibling() == null && element.getParent() != null) element = element.getParent();
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (e instanceof PsiComment && GoFormatterUtil.isFirstElementOnLine(e)) result.add((PsiComment)e);
      else if (!(e instanceof PsiWhiteSpace) || e.getText().chars().filter(c -> c == '\n').count() > 1) break;
    }
    Collections.reverse(result);
    return result;
  }

  /** The doc comments of a declaration: the comment lines right above it. */
  @NotNull
  public static List<PsiComment> getCommentsForElement(@NotNull PsiElement element) {
    return getUpperComments(element);
  }

  @NotNull
  public static List<PsiComment> getAfterComments(@NotNull PsiElement element) {
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof PsiComment) result.add((PsiComment)e);
      else if (!(e instanceof PsiWhiteSpace) || e.textContains('\n')) break;
    }
    return result;
  }
}
