package com.selradex.quickfix;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the value of an expression statement in new local variables: "f()" becomes "i := f()",
 * one name per result.
 */
public class GoAddLocalVarForExpressionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Introduce local variable";

  public GoAddLocalVarForExpressionQuickFix(@NotNull GoExpression expression) {
    super(expression);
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
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return getStatement(startElement) != null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    GoSimpleStatement statement = getStatement(startElement);
    if (statement == null) return;
    GoExpression expression = (GoExpression)startElement;
    Set<String> used = GoNameSuggestionProvider.getNamesInContext(expression);
    List<String> names = new ArrayList<>();
    for (int i = Math.max(1, GoInspectionUtil.getExpressionResultCount(expression)); i > 0; i--) {
      String name = GoNameSuggestionProvider.getSuggestedNames(expression, expression, new GoNameSuggestionProvider.Settings(used)).iterator().next();
      names.add(name);
      used.add(name);
    }
    statement.replace(GoElementFactory.createShortVarDeclarationStatement(project, String.join(", ", names), expression.getText()));
  }

  @Nullable
  private static GoSimpleStatement getStatement(@NotNull PsiElement expression) {
    PsiElement list = expression.getParent();
    return list instanceof GoLeftHandExprList && list.getParent() instanceof GoSimpleStatement &&
           ((GoLeftHandExprList)list).getExpressionList().size() == 1 ? (GoSimpleStatement)list.getParent() : null;
  }
}
