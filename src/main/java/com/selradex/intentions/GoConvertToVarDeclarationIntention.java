/*
 * Rewrites a Go `:=` short variable declaration inside a statement list into `var` form, reusing
 * the helpers of the short-declaration intention. findDefinitionAndDeclaration finds the
 * definition under the caret and its short declaration. isAvailable requires that declaration to
 * sit in a statement holder and to supply a value for the definition, or to be the multi-value
 * form. invoke either rebuilds a multi-value declaration whole as `var ... = ...`, or moves the
 * single definition into a new `var` statement placed before the original one.
 */
package com.selradex.intentions;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConvertToVarDeclarationIntention extends GoBaseIntentionAction {
  public static final String NAME = "Convert to var declaration";

  public GoConvertToVarDeclarationIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<GoVarDefinition, GoShortVarDeclaration> pair = findDefinitionAndDeclaration(element);
    if (pair == null) return false;
    GoVarDefinition def = pair.first;
    GoShortVarDeclaration decl = pair.second;
    // The declaration's parent is its statement, and the statement's parent must be a statement
    // holder.
    if (!GoConvertToShortVarDeclarationIntention.isInBlock(decl)) return false;
    int index = decl.getDefinitionList().indexOf(def);
    // For `a, b := 1, 2` with the caret on b, index 1 finds `2`; `a, b := f()` qualifies through
    // the multi-value check even with no value at index 1.
    return GoPsiUtil.getByIndex(decl.getExpressionList(), index) != null || GoConvertToShortVarDeclarationIntention.isMultiValue(decl);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<GoVarDefinition, GoShortVarDeclaration> pair = findDefinitionAndDeclaration(element);
    if (pair == null) return;
    GoVarDefinition def = pair.first;
    GoShortVarDeclaration shortVarDeclaration = pair.second;
    if (GoConvertToShortVarDeclarationIntention.isMultiValue(shortVarDeclaration)) {
      PsiElement varAssign = shortVarDeclaration.getVarAssign();
      // Splitting around `:=` keeps every name and the single value together, e.g. `a, b := f()`
      // passes `a, b ` and ` f()` joined by ` = `, and the new declaration replaces the short one
      // in place.
      Pair<String, String> sides = GoConvertToShortVarDeclarationIntention.splitSiblings(varAssign);
      GoVarDeclaration newDeclaration = GoElementFactory.createVarDeclaration(project, sides.first + " = " + sides.second);
      shortVarDeclaration.replace(newDeclaration);
    }
    else {
      int index = shortVarDeclaration != null ? shortVarDeclaration.getDefinitionList().indexOf(def) : -1;
      GoExpression rightExpression = shortVarDeclaration != null ? GoPsiUtil.getByIndex(shortVarDeclaration.getExpressionList(), index) : null;
      // commonParent is the statement holding the short declaration and becomes the anchor for the
      // new `var` statement; a missing value or grandparent leaves the code unchanged.
      PsiElement commonParent = shortVarDeclaration != null ? shortVarDeclaration.getParent() : null;
      PsiElement parent = commonParent != null ? commonParent.getParent() : null;
      if (rightExpression == null || parent == null) return;
      GoConvertToShortVarDeclarationIntention.moveDefinitionBefore(editor, shortVarDeclaration, def, rightExpression, commonParent,
                                                                   (left, right) -> "var " + left + " = " + right);
    }
  }

  @Nullable
  private static Pair<GoVarDefinition, GoShortVarDeclaration> findDefinitionAndDeclaration(@NotNull PsiElement context) {
    // A caret on a name picks that definition; elsewhere the nearest short declaration is used
    // unless a function literal is closer, and it must have one name or be multi-value, with its
    // first definition returned.
    GoVarDefinition varDefinition = PsiTreeUtil.getParentOfType(context, GoVarDefinition.class);
    if (varDefinition != null) {
      GoShortVarDeclaration shortVarDeclaration = PsiTreeUtil.getParentOfType(varDefinition, GoShortVarDeclaration.class);
      return shortVarDeclaration != null ? Pair.pair(varDefinition, shortVarDeclaration) : null;
    }
    else {
      PsiElement commonParent = PsiTreeUtil.getParentOfType(context, GoShortVarDeclaration.class, GoFunctionLit.class);
      GoShortVarDeclaration shortVarDeclaration = ObjectUtils.tryCast(commonParent, GoShortVarDeclaration.class);
      if (shortVarDeclaration == null) return null;
      List<GoVarDefinition> definitions = shortVarDeclaration.getDefinitionList();
      if (definitions.size() != 1 && !GoConvertToShortVarDeclarationIntention.isMultiValue(shortVarDeclaration)) return null;
      return Pair.pair(definitions.get(0), shortVarDeclaration);
    }
  }
}
