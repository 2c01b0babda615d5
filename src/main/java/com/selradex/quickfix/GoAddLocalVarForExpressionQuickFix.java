/*
 * Offered on an expression that forms a whole statement on its own. Invoking it reads the
 * expression's type, splits a type list into one type per result, and picks a name for each result
 * through the name suggestion provider. Each picked name is fed back into the used set before the
 * next pick. The joined names and the original expression text are rebuilt into a short variable
 * declaration that replaces the statement.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Turns an expression standing as a statement into a short variable declaration of its results,
 * with names not yet used there: the first named after the expression, the others {@code v}, an
 * error {@code err}; {@code f()} becomes {@code f1, err := f()} in a function named f.
 */
public class GoAddLocalVarForExpressionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public GoAddLocalVarForExpressionQuickFix(@NotNull GoExpression expression) {
    super(expression);
  }

  @NotNull
  @Override
  public String getText() {
    return "Introduce local variable";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return getStatement(startElement) != null;
  }

  /** The statement that is the expression alone. */
  @Nullable
  private static GoStatement getStatement(@NotNull PsiElement expression) {
    GoStatement statement = PsiTreeUtil.getParentOfType(expression, GoStatement.class);
    // Equal text ranges mean the statement contains nothing but the expression; for x := f() the
    // nearest statement is wider than f(), so null is returned and the fix is hidden.
    return statement != null && statement.getTextRange().equals(expression.getTextRange()) ? statement : null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    GoStatement statement = getStatement(startElement);
    // Availability is checked again here, and the instanceof guard protects the cast on the next
    // line.
    if (!(startElement instanceof GoExpression) || statement == null) return;
    GoExpression expression = (GoExpression)startElement;
    GoType type = expression.getGoType(null);
    // A single result type becomes a one-element list, so the loop yields exactly one name.
    List<? extends GoType> types = type instanceof GoTypeList ? ((GoTypeList)type).getTypeList() : Collections.singletonList(type);
    Set<String> usedNames = GoNameSuggestionProvider.getNamesInContext(expression);
    List<String> names = new ArrayList<>();
    for (GoType resultType : types) {
      // An error result prefers err wherever it stands; otherwise the first name gets no
      // preference and is derived from the expression, while later results prefer v.
      Set<String> preferred = GoPsiImplUtil.isBuiltinTypeNamed(resultType, "error") ? Collections.singleton("err")
                              : names.isEmpty() ? Collections.emptySet() : Collections.singleton("v");
      String name = ContainerUtil.getFirstItem(
        GoNameSuggestionProvider.getSuggestedNames(expression, expression, new GoNameSuggestionProvider.Settings(usedNames, preferred)));
      names.add(name);
      // Later suggestions treat this name as taken.
      usedNames.add(name);
    }
    // The whole statement is replaced, with names joined by a comma and space, for example f1, err
    // := f().
    statement.replace(GoElementFactory.createShortVarDeclarationStatement(project, String.join(", ", names), expression.getText()));
  }
}
