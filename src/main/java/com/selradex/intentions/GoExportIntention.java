/*
 * Exports an unexported Go name by capitalizing its first letter and renaming it through the
 * platform's RenameProcessor, which also updates the references it finds. It is offered only when
 * the caret element is the name identifier of a top-level declaration, a field definition or a
 * type spec that is neither public nor blank, and the capitalized name passes the Go identifier
 * check. For example, count becomes Count.
 */
package com.selradex.intentions;

import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.refactor.GoNamesValidator;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExportIntention extends GoBaseIntentionAction implements LowPriorityAction {
  private static final String EXPORT = "Export";

  @NotNull
  @Override
  public String getText() {
    return EXPORT;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return EXPORT;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement o) {
    PsiElement parent = getParent(o);
    if (!(parent instanceof GoNamedElement)) return false;
    if (!(parent instanceof GoTopLevelDeclaration || parent instanceof GoFieldDefinition || parent instanceof GoTypeSpec)) return false;
    // Compares by identity, so only the name token itself qualifies and other children of the
    // declaration do not.
    if (((GoNamedElement)parent).getNameIdentifier() != o) return false;

    if (((GoNamedElement)parent).isPublic() || ((GoNamedElement)parent).isBlank()) return false;

    String name = ((GoNamedElement)parent).getName();
    if (name == null) return false;
    String newName = StringUtil.capitalize(name);
    // The change is offered only when the capitalized name is still accepted as an identifier.
    return GoNamesValidator.INSTANCE.isIdentifier(newName, project);
  }

  @Nullable
  private static PsiElement getParent(@NotNull PsiElement o) {
    PsiElement parent = o.getParent();
    // Skips a GoSpecType wrapper, so that the named element it sits under is returned.
    return parent instanceof GoSpecType ? parent.getParent() : parent;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement o) throws IncorrectOperationException {
    PsiElement parent = getParent(o);
    if (!(parent instanceof GoNamedElement)) return;
    String name = ((GoNamedElement)parent).getName();
    if (name == null) return;
    String newName = StringUtil.capitalize(name);
    // The two false flags turn off searching in comments and in plain text occurrences, so only
    // code references are renamed.
    RenameProcessor processor = new RenameProcessor(project, parent, newName, false, false);
    processor.run();
  }
}
