/*
 * Works as a quick fix and intention on a reference expression. It resolves the reference, and
 * when the target is a named element with a name, it renames that element and its usages to the
 * same name with the first letter upper-cased. isAvailable and invoke each resolve again through
 * the same helper, so nothing is kept between the two calls.
 */
package com.selradex.inspections.unresolved;

import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpressionBase;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.rename.RenameProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exports what a reference from another package names: renames the declaration and its usages
 * to the capitalized name.
 */
public class GoExportQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Export";

  public GoExportQuickFix(@NotNull GoReferenceExpressionBase reference) {
    super(reference);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean startInWriteAction() {
    // RenameProcessor.run searches for usages and opens its own write action, so invoke must start
    // outside one.
    return false;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return resolve(startElement) != null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    GoNamedElement declaration = resolve(startElement);
    // The two false flags turn off search in comments and in text occurrences. capitalize turns
    // "foo" into "Foo", and a name already upper-cased maps to itself.
    if (declaration != null) new RenameProcessor(project, declaration, StringUtil.capitalize(declaration.getName()), false, false).run();
  }

  @Nullable
  private static GoNamedElement resolve(@NotNull PsiElement reference) {
    // The cast relies on startElement being the reference the constructor took.
    PsiElement target = ((GoReferenceExpressionBase)reference).resolve();
    return target instanceof GoNamedElement && ((GoNamedElement)target).getName() != null ? (GoNamedElement)target : null;
  }
}
