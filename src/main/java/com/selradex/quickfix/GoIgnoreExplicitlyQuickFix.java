/*
 * Wraps a call whose results are dropped in an assignment to blank identifiers. The constructor
 * builds the replacement text up front; the base class then locates the enclosing statement and
 * parses the text into an assignment statement that takes its place.
 */
package com.selradex.quickfix;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIgnoreExplicitlyQuickFix extends GoReplaceExpressionQuickFix {
  public static final String NAME = "Ignore explicitly";

  public GoIgnoreExplicitlyQuickFix(@NotNull GoCallExpr callExpression) {
    super(replaceText(callExpression), NAME);
  }

  @Nullable
  @Override
  protected PsiElement getElementToReplace(@Nullable PsiElement sourceElement) {
    // The whole statement containing the call is replaced, not only the call.
    return PsiTreeUtil.getParentOfType(sourceElement, GoStatement.class);
  }

  @Nullable
  @Override
  protected PsiElement createResultElement(@NotNull Project project, @NotNull String newValueText) {
    // The text must be parsed inside a function body, because an assignment statement is only
    // valid there.
    String fileText = String.format("package __fake__; func _() { %s }", newValueText);
    return GoElementFactory.createElement(project, fileText, GoAssignmentStatement.class);
  }

  @NotNull
  private static String replaceText(@NotNull GoCallExpr callExpression) {
    int count = GoInspectionUtil.getExpressionResultCount(callExpression);
    // A count of zero or less leaves the call text unchanged, so the fix adds no assignment.
    if (count <= 0) return callExpression.getText();
    StringBuilder buf = new StringBuilder("_");
    // One blank per result: a count of 3 gives "_, _, _ = f()".
    while (count > 1) {
      buf.append(", _");
      count--;
    }
    buf.append(" = ").append(callExpression.getText());
    return buf.toString();
  }
}
