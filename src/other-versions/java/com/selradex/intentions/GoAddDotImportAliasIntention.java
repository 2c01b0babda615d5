/*
 * Turns an existing import into a dot import. The import spec is found either from the import list
 * or through a qualified reference to the package. If the spec has no alias and a package name is
 * known, that name is first set as its alias. Every reference to the spec in the current file then
 * loses its qualifier, and finally the spec is replaced by one with the alias ".".
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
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
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.add.dot.import.alias.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) {
      return false;
    }

    Pair<String, GoImportSpec> spec = findImportSpec(element);

    // Offered only when an import spec is found and it is not already a dot import.
    return spec != null && !spec.second.isDot();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<String, GoImportSpec> packageAndSpec = findImportSpec(element);
    GoImportSpec spec = packageAndSpec != null ? packageAndSpec.second : null;
    if (spec == null || spec.isDot()) {
      return;
    }

    if (spec.getIdentifier() == null && StringUtil.isNotEmpty(packageAndSpec.first)) {
      spec.setName(packageAndSpec.first);
    }

    // References are gathered with findAll into a collection before any edit, and only within the
    // containing file, so other files keep their qualified uses.
    Collection<PsiReference> references = ReferencesSearch.search(spec, GlobalSearchScope.fileScope(element.getContainingFile())).findAll();

    for (PsiReference usage : references) {
      removeQualifier(usage);
    }

    // The new spec reuses the quoted path text, so `"fmt"` becomes `. "fmt"`; this runs last,
    // after every reference has been rewritten.
    spec.replace(GoElementFactory.createImportSpec(spec.getContainingFile(), spec.getStringLiteral().getText(), "."));
  }

  private static void removeQualifier(@NotNull PsiReference usage) {
    PsiElement element = usage.getElement();
    // The usage element is the package qualifier, as in fmt.Println; the expression qualified by
    // it is replaced by its bare identifier, Println.
    GoReferenceExpressionBase qualified = findQualifiedExpression(element);
    if (qualified != null) {
      String unqualifiedName = qualified.getIdentifier().getText();
      // A value reference and a type reference need different factories, so `json.Decoder` in a
      // type position becomes a type reference `Decoder`.
      qualified.replace(
        qualified instanceof GoReferenceExpression
        ? GoElementFactory.createReferenceExpression(element.getProject(), unqualifiedName)
        : GoElementFactory.createTypeReferenceExpression(element.getProject(), unqualifiedName)
      );
    }
  }

  @Nullable
  private static GoReferenceExpressionBase findQualifiedExpression(PsiElement qualifier) {
    return ObjectUtils.tryCast(
      PsiTreeUtil.findFirstParent(
        qualifier,
        parent -> {
          // findFirstParent starts at the qualifier itself and walks upward until it finds a
          // reference expression whose qualifier is exactly that element.
          GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(parent);
          return expression != null && expression.getQualifier() == qualifier;
        }
      ),
      GoReferenceExpressionBase.class
    );
  }

  @Nullable
  private static Pair<String, GoImportSpec> findImportSpec(@NotNull PsiElement element) {
    // The import list is searched first; the reference-based lookup is used only when that finds
    // nothing.
    Pair<String, GoImportSpec> result = GoAddImportAliasIntention.findPackageNameAndImportSpecInImportList(element, true);
    return result != null ? result : GoAddImportAliasIntention.findPackageNameAndImportSpecViaReference(element, true);
  }
}
