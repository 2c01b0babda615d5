/*
 * Turns a Go dot import into a qualified import and rewrites the file's uses of it into
 * qualifier.Name form. isAvailable and invoke both start from the enclosing GoImportSpec. invoke
 * gets a qualifier from getQualifierAndAlias and collects usages with findUsages before making any
 * edit. It then replaces each reference and either renames the import to a generated alias and
 * starts a rename, or rebuilds the spec as a plain import.
 */
package com.selradex.intentions;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReferenceBase;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRemoveDotImportAliasIntention extends GoBaseIntentionAction {
  public static final String NAME = "Remove dot import alias";

  public GoRemoveDotImportAliasIntention() {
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
    // The non-strict lookup also matches when the caret element is the import spec itself.
    GoImportSpec spec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    return spec != null && spec.isDot();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoImportSpec spec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    PsiElement dot = spec != null ? spec.getDot() : null;
    if (spec == null || dot == null) return;
    // A null pair means no local name could be derived for the imported package, so nothing is
    // changed.
    Pair<String, String> pair = getQualifierAndAlias(spec);
    if (pair == null) return;
    String qualifier = pair.first;

    // Usages are gathered while the dot import is still in place, so they still resolve through it
    // before any reference is rewritten.
    Collection<PsiElement> references = findUsages(spec);
    if (references == null) return;
    for (PsiElement reference : references) {
      GoReferenceExpressionBase oldExpr = GoAddImportAliasIntention.asReferenceExpression(reference);
      if (oldExpr != null) {
        // For example, qualifier fmt and identifier Println give fmt.Println.
        String newText = qualifier + "." + oldExpr.getIdentifier().getText();
        // Value references and type references are built by different factory methods, so each
        // replacement keeps the kind of the expression it replaces.
        PsiElement replacement = oldExpr instanceof GoReferenceExpression
                                 ? GoElementFactory.createReferenceExpression(element.getProject(), newText)
                                 : GoElementFactory.createTypeReferenceExpression(element.getProject(), newText);
        oldExpr.replace(replacement);
      }
    }

    String alias = pair.second;
    // The alias is non-null only when the package's local name was already a key of the file's
    // import map, so a different unique name had to be generated.
    if (alias != null) {
      dot.delete();
      PsiElement element1 = spec.setName(alias);
      editor.getCaretModel().moveToOffset(element1.getTextOffset());
      // The postponed PSI edits are flushed to the document before the rename refactoring runs;
      // the caret was first moved onto the new alias.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      GoRefactoringUtil.runRenameRefactoring(project, element1);
    }
    else {
      // The local name is free, so the spec is rebuilt from its string literal with no name.
      spec.replace(GoElementFactory.createImportSpec(element.getContainingFile(), spec.getStringLiteral().getText(), null));
    }
  }

  @Nullable
  private static Pair<String, String> getQualifierAndAlias(@NotNull GoImportSpec spec) {
    String localName = ContainerUtil.getFirstItem(GoPsiImplUtil.getImportQualifiersToUseInFile(spec.resolve(ResolveState.initial()), spec.getPath()));
    if (localName == null) return null;
    String qualifier = UniqueNameGenerator.generateUniqueName(localName, spec.getContainingFile().getImportMap().keySet());
    return Pair.create(qualifier, qualifier.equals(localName) ? null : qualifier);
  }

  // Collects every reference in the file that resolves to one of the targets used through the dot import
  @Nullable
  private static Collection<PsiElement> findUsages(@NotNull GoImportSpec spec) {
    Set<PsiElement> usages = spec.getUserData(GoReferenceBase.IMPORT_USERS);
    // If the spec carries no recorded users, the result is empty and invoke only rewrites the
    // import itself.
    if (usages == null) return Collections.emptyList();
    // Runs synchronously under a cancellable progress dialog and inside a read action, because
    // every element of the file may be resolved.
    return ProgressManager
      .getInstance()
      .runProcessWithProgressSynchronously(
        (ThrowableComputable<List<PsiElement>, RuntimeException>)() -> ApplicationManager
          .getApplication()
          .runReadAction((Computable<List<PsiElement>>)() -> {
            // Two passes: first the recorded users are resolved to their targets, then the whole
            // file is walked for reference expressions resolving to any of those targets, so
            // unrecorded uses of the same declarations are also found.
            Set<PsiElement> resolves = new HashSet<>();
            for (PsiElement o : usages) {
              // Lets the user cancel the progress between resolves.
              ProgressManager.checkCanceled();
              GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(o);
              if (expression != null) {
                resolves.add(expression.getReference().resolve());
              }
            }
            return SyntaxTraverser
              .psiTraverser(spec.getContainingFile())
              .traverse()
              .filter(o -> {
                ProgressManager.checkCanceled();
                GoReferenceExpressionBase expression = GoAddImportAliasIntention.asReferenceExpression(o);
                return expression != null && resolves.contains(expression.getReference().resolve());
              })
              .toList();
          }),
        "Find Usages",
        true,
        spec.getProject()
      );
  }
}
