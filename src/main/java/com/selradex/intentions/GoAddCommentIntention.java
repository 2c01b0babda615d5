/*
 * Offers an "Add comment" action on a Go function, method, type spec or var/const definition, and
 * inserts a line comment above it that starts with the element's name. getElementToComment maps
 * the caret element to that declaration, and isAvailable applies the exported-element inspection's
 * own check to it. invoke picks where to insert based on the shape of the declaration, then moves
 * the caret to the end of the new comment. When not created as a quick fix, the action is offered
 * only while that inspection is disabled in the project.
 */
package com.selradex.intentions;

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
  public static final String NAME = "Add comment";
  /**
   * When true, the action is offered even if the inspection is enabled; the no-argument
   * constructor passes false.
   */
  private final boolean myQuickFix;

  @SuppressWarnings("UnusedDeclaration")
  public GoAddCommentIntention() {
    this(false);
  }

  public GoAddCommentIntention(boolean quickFix) {
    setText(NAME);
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
    // Non-strict lookup, so a declaration that is itself a GoNamedElement is used directly.
    GoNamedElement namedElement = PsiTreeUtil.getNonStrictParentOfType(elementToComment, GoNamedElement.class);
    PsiElement comment = namedElement != null ? createComment(namedElement, project) : null;
    if (comment == null) return;

    PsiElement inserted = null;
    if (namedElement instanceof GoFunctionOrMethodDeclaration) {
      inserted = namedElement.getParent().addBefore(comment, namedElement);
    }
    else if (namedElement instanceof GoTypeSpec) {
      GoTypeDeclaration declaration = ObjectUtils.tryCast(namedElement.getParent(), GoTypeDeclaration.class);
      if (declaration == null) return;

      // A lone unparenthesized spec such as "type T int" gets the comment above the whole
      // declaration, while a grouped "type ( A int; B int )" gets it inside the group, before the
      // chosen spec.
      if (declaration.getTypeSpecList().size() == 1 && declaration.getLparen() == null) {
        inserted = declaration.getParent().addBefore(comment, declaration);
      }
      else {
        inserted = declaration.addBefore(comment, namedElement);
      }
    }
    else if (namedElement instanceof GoVarOrConstDefinition) {
      // The search starts at the definition's parent, the spec, and climbs strictly above it to
      // the enclosing declaration.
      GoVarOrConstDeclaration declaration = PsiTreeUtil.getParentOfType(namedElement.getParent(), GoVarOrConstDeclaration.class);
      if (declaration == null) return;

      if (declaration.getSpecList().size() == 1 && declaration.getLparen() == null) {
        inserted = declaration.getParent().addBefore(comment, declaration);
      }
      else {
        // In a grouped declaration, the comment is inserted before the spec holding the
        // definition, inside that spec's own parent.
        inserted = namedElement.getParent().getParent().addBefore(comment, namedElement.getParent());
      }
    }

    if (inserted != null && editor != null) {
      CaretModel caretModel = editor.getCaretModel();
      // Start offset plus text length places the caret right after the "Name " text, ready for the
      // rest of the sentence.
      caretModel.moveToOffset(inserted.getTextRange().getStartOffset() + inserted.getTextLength());
    }
  }

  @Nullable
  private static PsiElement createComment(@NotNull GoNamedElement namedElement, @NotNull Project project) {
    String name = namedElement.getName();
    // The trailing space separates the name from the text typed next; a null or empty name yields
    // null, so invoke does nothing.
    return StringUtil.isEmpty(name) ? null : GoElementFactory.createLineCommentFromText(project, name + " ");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Nullable
  private static PsiElement getElementToComment(@NotNull PsiElement element) {
    // For functions and var/const definitions the caret element's direct parent is the target, but
    // for types the type spec sits one level higher.
    PsiElement parent = element.getParent();
    if (parent instanceof GoFunctionOrMethodDeclaration || parent instanceof GoVarOrConstDefinition) {
      return parent;
    }
    else if (parent != null && parent.getParent() instanceof GoTypeSpec) {
      return parent.getParent();
    }
    return null;
  }
}
