/*
 * Inserts a line comment starting with the declaration's name above a function, method, type spec
 * or var/const definition, then puts the caret right after it. Whether the element qualifies is
 * decided by GoExportedElementShouldHaveCommentInspection.isAvailable. As a plain intention it is
 * shown only while that inspection is disabled; the quick-fix form ignores this.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoExportedElementShouldHaveCommentInspection;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddCommentIntention extends GoBaseIntentionAction {
  /**
   * When true, availability no longer depends on whether the inspection is enabled.
   */
  private final boolean myQuickFix;

  public GoAddCommentIntention() {
    this(false);
  }

  public GoAddCommentIntention(boolean quickFix) {
    myQuickFix = quickFix;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return GoExportedElementShouldHaveCommentInspection.isAvailable(getElementToComment(element))
           && (myQuickFix || !new GoExportedElementShouldHaveCommentInspection().isEnabled(project));
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement elementToComment = getElementToComment(element);
    // The non-strict lookup returns elementToComment itself when it is already a named element.
    GoNamedElement o = PsiTreeUtil.getNonStrictParentOfType(elementToComment, GoNamedElement.class);
    // A declaration with an empty name yields no comment, and the method returns without changing
    // anything.
    PsiElement comment = o == null ? null : createComment(o, project);
    if (comment == null) return;

    PsiElement inserted = null;
    if (o instanceof GoFunctionOrMethodDeclaration) {
      inserted = o.getParent().addBefore(comment, o);
    }
    else if (o instanceof GoTypeSpec) {
      GoTypeDeclaration declaration = ObjectUtils.tryCast(o.getParent(), GoTypeDeclaration.class);
      if (declaration == null) return;

      // A lone unparenthesized spec such as `type T int` gets the comment above the `type`
      // keyword; inside `type ( A int; B int )` it goes inside the group, just above the chosen
      // spec.
      if (declaration.getTypeSpecList().size() == 1 && declaration.getLparen() == null) {
        inserted = declaration.getParent().addBefore(comment, declaration);
      }
      else {
        inserted = declaration.addBefore(comment, o);
      }
    }
    else if (o instanceof GoVarOrConstDefinition) {
      GoVarOrConstDeclaration<?> declaration = PsiTreeUtil.getParentOfType(o.getParent(), GoVarOrConstDeclaration.class);
      if (declaration == null) return;

      // Same rule for var/const: `var x = 1` is commented above `var`; in a parenthesized group
      // the comment goes above the spec holding the definition.
      if (declaration.getSpecList().size() == 1 && declaration.getLparen() == null) {
        inserted = declaration.getParent().addBefore(comment, declaration);
      }
      else {
        // o.getParent() is the spec containing the definition (for example `a, b = 1, 2`), so the
        // comment is inserted before that spec within its own parent.
        inserted = o.getParent().getParent().addBefore(comment, o.getParent());
      }
    }

    if (inserted != null && editor != null) {
      CaretModel caretModel = editor.getCaretModel();
      // Places the caret at the end offset of the inserted comment, which ends with the name and a
      // space, so typing continues the sentence.
      caretModel.moveToOffset(inserted.getTextRange().getStartOffset() + inserted.getTextLength());
    }
  }

  @Nullable
  private static PsiElement createComment(@NotNull GoNamedElement o, @NotNull Project project) {
    // For a declaration named Foo the comment text is built from "Foo ".
    String name = o.getName();
    return StringUtil.isEmpty(name) ? null : GoElementFactory.createLineCommentFromText(project, name + " ");
  }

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
    return GoBundle.message("go.intention.add.comment.name");
  }

  @Nullable
  private static PsiElement getElementToComment(@NotNull PsiElement element) {
    // Expects the name identifier: its parent is the function or var/const definition, while for a
    // type the spec is two levels up; any other position returns null.
    PsiElement parent = element.getParent();
    if (parent instanceof GoFunctionOrMethodDeclaration || parent instanceof GoVarOrConstDefinition) {
      return parent;
    }
    if (parent != null && parent.getParent() instanceof GoTypeSpec) {
      return parent.getParent();
    }
    return null;
  }
}
