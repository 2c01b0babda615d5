/*
 * Converts an import into a dot import, so the package's members are used without a qualifier.
 * findImportSpec first looks for an import spec around the caret and then for one reached through
 * a reference at the caret, accepting aliased specs in both cases. invoke finds the spec's
 * references in the current file, strips the qualifier from each, and finally swaps the spec for a
 * dot-import spec with the same path literal.
 */
package com.selradex.intentions;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddDotImportAliasIntention extends GoBaseIntentionAction {
  public static final String NAME = "Add dot import alias";

  @SuppressWarnings("UnusedDeclaration")
  public GoAddDotImportAliasIntention() {
    setText(NAME);
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return false;
    Pair<String, GoImportSpec> spec = findImportSpec(element);
    // An import that is already a dot import is not offered again.
    return spec != null && !spec.second.isDot();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<String, GoImportSpec> packageAndSpec = findImportSpec(element);
    GoImportSpec spec = packageAndSpec != null ? packageAndSpec.second : null;
    if (spec == null || spec.isDot()) return;

    // An unaliased spec is first given its package name as an explicit alias before the references
    // are searched.
    if (spec.getIdentifier() == null && StringUtil.isNotEmpty(packageAndSpec.first)) {
      spec.setName(packageAndSpec.first);
    }

    // Only usages in the current file are rewritten, because a dot import affects only that file.
    Collection<PsiReference> usages = ReferencesSearch.search(spec, GlobalSearchScope.fileScope(element.getContainingFile())).findAll();
    for (PsiReference usage : usages) {
      removeQualifier(usage);
    }

    // Replacing the spec comes last, after every usage that resolved to it has already been
    // unqualified.
    spec.replace(GoElementFactory.createImportSpec(spec.getContainingFile(), spec.getStringLiteral().getText(), "."));
  }

  private static void removeQualifier(@NotNull PsiReference usage) {
    PsiElement element = usage.getElement();
    GoReferenceExpressionBase qualified = findQualifiedExpression(element);
    if (qualified != null) {
      // For example, "fmt.Println" becomes "Println": value positions are rebuilt as reference
      // expressions and type positions as type reference expressions.
      String unqualifiedName = qualified.getIdentifier().getText();
      qualified.replace(qualified instanceof GoReferenceExpression 
                        ? GoElementFactory.createReferenceExpression(element.getProject(), unqualifiedName)
                        : GoElementFactory.createTypeReferenceExpression(element.getProject(), unqualifiedName));
    }
  }

  @Nullable
  private static GoReferenceExpressionBase findQualifiedExpression(PsiElement qualifier) {
    // Walks up from the usage, starting with the usage itself, to the first reference expression
    // whose qualifier is exactly that usage element.
    return ObjectUtils.tryCast(PsiTreeUtil.findFirstParent(qualifier, parent -> {
      GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(parent);
      return expression != null && expression.getQualifier() == qualifier;
    }), GoReferenceExpressionBase.class);
  }

  @Nullable
  private static Pair<String, GoImportSpec> findImportSpec(@NotNull PsiElement element) {
    Pair<String, GoImportSpec> result = GoAddImportAliasIntention.findPackageNameAndImportSpecInImportList(element, true);
    return result != null ? result : GoAddImportAliasIntention.findPackageNameAndImportSpecViaReference(element, true);
  }
}
