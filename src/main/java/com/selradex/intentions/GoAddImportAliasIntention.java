/*
 * Adds an explicit alias to a Go import and then starts a rename, so the user can type the new
 * alias. Two lookups yield a package name paired with its import spec: one from a caret inside the
 * import list, via the file's import map, and one from an identifier whose reference resolves to a
 * package or import. Both are package-visible and reused by the dot-import intention, with
 * includeSpecsWithAlias set to true. invoke writes the name as the alias, unblocks the document so
 * the pending PSI change reaches it, and runs the rename refactoring on the updated spec.
 */
package com.selradex.intentions;

import com.selradex.GoTypes;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.impl.GoPackage;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddImportAliasIntention extends GoBaseIntentionAction {
  public static final String NAME = "Add import alias";

  @SuppressWarnings("UnusedDeclaration")
  public GoAddImportAliasIntention() {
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
    // With false, specs that already carry an alias are rejected by both lookups, so the action
    // appears only for unaliased imports.
    return findPackageNameAndImportSpecInImportList(element, false) != null 
           || findPackageNameAndImportSpecViaReference(element, false) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<String, GoImportSpec> nameAndSpec = findPackageNameAndImportSpecInImportList(element, false);
    if (nameAndSpec != null) {
      // The current package name becomes the alias, so the code still compiles before the rename
      // changes it.
      PsiElement newSpec = nameAndSpec.second.setName(nameAndSpec.first);
      if (editor != null) {
        // Only the import-list branch moves the caret, because there the caret is already in the
        // spec being renamed.
        editor.getCaretModel().moveToOffset(newSpec.getTextOffset());
        // Pending PSI-driven document edits must be flushed before the rename can work on the
        // editor's document.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      }
      GoRefactoringUtil.runRenameRefactoring(project, newSpec);
    }
    else {
      nameAndSpec = findPackageNameAndImportSpecViaReference(element, false);
      if (nameAndSpec != null) {
        PsiElement newSpec = nameAndSpec.second.setName(nameAndSpec.first);
        if (editor != null) {
          PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
        }
        GoRefactoringUtil.runRenameRefactoring(project, newSpec);
      }
    }
  }

  @Nullable
  static Pair<String, GoImportSpec> findPackageNameAndImportSpecInImportList(@NotNull PsiElement element, 
                                                                             boolean includeSpecsWithAlias) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return null;
    GoImportSpec spec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    if (spec != null) {
      MultiMap<String, GoImportSpec> importMap = file.getImportMap();
      // Keys are the names the file uses for each import; the key whose collection holds the spec
      // is the name reported for an unaliased spec.
      for (Map.Entry<String, Collection<GoImportSpec>> entry : importMap.entrySet()) {
        if (entry.getValue().contains(spec)) {
          return getPackageAndImportSpec(spec, entry.getKey(), includeSpecsWithAlias);
        }
      }
    }
    return null;
  }

  @Nullable
  static Pair<String, GoImportSpec> findPackageNameAndImportSpecViaReference(@NotNull PsiElement element, 
                                                                             boolean includeSpecsWithAlias) {
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return null;
    // Only an identifier token can start the reference lookup; any other caret element yields
    // null.
    if (element.getNode().getElementType() == GoTypes.IDENTIFIER) {
      PsiElement parent = element.getParent();
      GoReferenceExpressionBase referenceExpression = asReferenceExpression(parent);
      PsiElement resolve = referenceExpression != null ? referenceExpression.resolve() : null;
      // The reference resolves straight to an aliased import spec; the identifier text is that
      // alias, and the spec is returned only when aliased specs are wanted.
      if (resolve instanceof GoImportSpec && includeSpecsWithAlias) {
        return Pair.create(element.getText(), (GoImportSpec)resolve);
      }
      // Otherwise the resolved package is matched against the file's imports, and the identifier
      // text, such as "fmt" in "fmt.Println", becomes the name.
      GoPackage aPackage = GoPackageUtil.unwrapGoPackage(resolve);
      for (GoImportSpec spec : file.getImports()) {
        // The first import in getImports order that resolves to the package wins.
        if (spec.resolve(ResolveState.initial()).contains(aPackage)) {
          return Pair.create(element.getText(), spec);
        }
      }
    }
    return null;
  }

  @Nullable
  static GoReferenceExpressionBase asReferenceExpression(@NotNull PsiElement element) {
    // A value reference expression is tried first, then a type reference expression; any other
    // element gives null.
    GoReferenceExpressionBase result = ObjectUtils.tryCast(element, GoReferenceExpression.class);
    return result != null ? result : ObjectUtils.tryCast(element, GoTypeReferenceExpression.class);
  }

  @Nullable
  private static Pair<String, GoImportSpec> getPackageAndImportSpec(@NotNull GoImportSpec spec, 
                                                                    @NotNull String noAliasPackage, 
                                                                    boolean includeSpecsWithAlias) {
    String alias = spec.getAlias();
    // An unaliased spec uses the import-map name; an aliased one is reported under its alias, or
    // skipped when aliased specs are excluded.
    if (alias == null) {
      return Pair.create(noAliasPackage, spec);
    }
    else if (includeSpecsWithAlias) {
      return Pair.create(alias, spec);
    }
    return null;
  }
}
