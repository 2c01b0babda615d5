/*
 * Wraps an expression in a conversion to the type its context expects, turning x into T(x). The
 * expression type and expected type captured when the problem was reported are held through smart
 * pointers. applyFix rechecks both against the current code before editing, so a stale fix does
 * nothing.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedType;
import com.selradex.psi.impl.expectedTypes.GoStringLikeExpectedType;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoConvertToExpectedTypeQuickFix extends LocalQuickFixBase {
  /**
   * Smart pointers let these types be found again after PSI edits made between reporting and
   * applying; getElement returns null once they are gone.
   */
  private final SmartPsiElementPointer<GoType> myExpressionType;
  private final SmartPsiElementPointer<GoType> myExpectedType;

  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.convert.to.expected.type.name");
  }

  public GoConvertToExpectedTypeQuickFix(@NotNull GoType expectedType, @NotNull GoType expressionType) {
    super(GoBundle.message("go.fix.convert.to.expected.type.text", expectedType.getPresentationText(), getQuickFixName()));
    // Both pointers are created through the manager of the expected type's project.
    myExpressionType = SmartPointerManager.getInstance(expectedType.getProject()).createSmartPsiElementPointer(expressionType);
    myExpectedType = SmartPointerManager.getInstance(expectedType.getProject()).createSmartPsiElementPointer(expectedType);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getStartElement();
    if (element == null || !element.isValid()) return;
    GoType expressionTypeBefore = myExpressionType.getElement();
    GoType expectedTypeBefore = myExpectedType.getElement();
    if (expressionTypeBefore == null || expectedTypeBefore == null) return;

    GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
    GoType expressionType = expression != null ? expression.getGoType(null) : null;
    // Aborts if the element is not an expression or if its type now differs from the type recorded
    // when the fix was offered.
    if (expression == null || !GoTypeUtil.equalTypes(expressionType, expressionTypeBefore, expression, true)) return;
    if (!expectedTypeNotChanged(expression, expectedTypeBefore)) return;

    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return;
    // Text of the expected type as it should be written inside this file.
    String expectedTypeText = GoRefactoringUtil.getTypeTextMakingImports(expectedTypeBefore, file, true, false);

    // A pointer type must be parenthesised, because Go parses *T(x) as a dereference of T(x);
    // (*T)(x) converts x to *T.
    String wrappedTypeText = expectedTypeBefore instanceof GoPointerType ? "(" + expectedTypeText + ")" : expectedTypeText;
    String conversionText = String.format("%s(%s)", wrappedTypeText, expression.getText());
    expression.replace(GoElementFactory.createExpression(project, conversionText));
  }

  /**
   * True when any expected type of the context still matches the recorded one. A string-like
   * expected type also counts when the recorded type equals the builtin string.
   */
  private static boolean expectedTypeNotChanged(@NotNull GoExpression context, @NotNull GoType expectedTypeBefore) {
    List<GoExpectedType> expectedTypes = GoTypeUtil.getExpectedTypes(context).asList();

    GoType stringType = GoPsiImplUtil.getBuiltinType("string", context);
    for (GoExpectedType expectedType : expectedTypes) {
      if (expectedType instanceof GoStringLikeExpectedType && GoTypeUtil.equalTypes(stringType, expectedTypeBefore, context, true) ||
          GoTypeUtil.equalTypes(expectedType.getType(), expectedTypeBefore, context, true)) {
        return true;
      }
    }
    return false;
  }
}
