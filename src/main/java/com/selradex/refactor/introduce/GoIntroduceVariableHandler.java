/*
 * Introduces a local variable or constant from a Go expression inside a function. invoke takes the
 * selected expression, or collects single-valued candidates around the caret and shows a chooser
 * when two or more remain; introduce then validates the expression, asks whether to replace every
 * occurrence, picks a name and edits the file in one write command. myConstant, fixed at
 * construction, selects the title, the constancy check and the declaration form.
 */
package com.selradex.refactor.introduce;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionEvaluator;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Introduce Variable, or Constant: the selected expression, or the one chosen among those around the
 * caret, goes into a new variable (a constant, if its value is constant) declared before the
 * statement holding its first occurrence, named as its value suggests; it and, if so answered, its
 * other occurrences in the function are replaced by the name.
 */
public class GoIntroduceVariableHandler implements RefactoringActionHandler {
  private final boolean myConstant;

  public GoIntroduceVariableHandler(boolean constant) {
    myConstant = constant;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Only Go files opened in an editor are handled; anything else returns without a hint.
    if (!(file instanceof GoFile) || editor == null) return;
    SelectionModel selection = editor.getSelectionModel();
    if (selection.hasSelection()) {
      // A selection takes priority over the caret; when it holds no expression, introduce receives
      // null and reports the error.
      introduce(project, editor, GoRefactoringUtil.findExpressionInSelection(file, selection.getSelectionStart(), selection.getSelectionEnd()));
      return;
    }
    // Candidates producing other than one value are dropped, so a call returning (int, error) is
    // never offered.
    List<GoExpression> expressions = ContainerUtil.filter(
      GoRefactoringUtil.collectExtractableExpressions(GoRefactoringUtil.findExpressionAtOffset(file, editor.getCaretModel().getOffset())),
      expression -> GoInspectionUtil.getExpressionResultCount(expression) == 1);
    // With zero or one candidate no chooser appears; zero passes null and yields the error hint.
    if (expressions.size() < 2) {
      introduce(project, editor, ContainerUtil.getFirstItem(expressions));
      return;
    }
    IntroduceTargetChooser.showChooser(editor, expressions, new Pass<>() {
      @Override
      public void pass(GoExpression expression) {
        // The chooser calls back after the user picks, so an expression made invalid in the
        // meantime is ignored.
        if (expression.isValid()) introduce(project, editor, expression);
      }
    }, PsiElement::getText);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  private void introduce(@NotNull Project project, @NotNull Editor editor, @Nullable GoExpression expression) {
    String title = myConstant ? "Introduce Constant" : "Introduce Variable";
    // An expression not inside any statement, such as one at package level, fails the first check;
    // then it must give one value, and for a constant be constant.
    String error = expression == null || PsiTreeUtil.getParentOfType(expression, GoStatement.class) == null
                   ? "The selection should be an expression in a function"
                   : GoInspectionUtil.getExpressionResultCount(expression) != 1 ? "The expression should have one value"
                   : myConstant && !GoExpressionEvaluator.isConstant(expression) ? "The expression should be constant" : null;
    if (error != null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(error), title, null);
      return;
    }
    List<PsiElement> occurrences = GoRefactoringUtil.getLocalOccurrences(expression);
    // The question is asked only for more than one occurrence, e.g. "Replace all 3 occurrences?";
    // any answer other than YES, closing included, keeps only the chosen expression.
    if (occurrences.size() > 1 && Messages.showYesNoDialog(project, "Replace all " + occurrences.size() + " occurrences?", title,
                                                           "All", "This one", Messages.getQuestionIcon()) != Messages.YES) {
      occurrences = Collections.singletonList(expression);
    }
    // The anchor is the statement the declaration goes before; with none, the refactoring stops
    // silently.
    PsiElement anchor = GoRefactoringUtil.findLocalAnchor(occurrences);
    if (anchor == null) return;
    // Takes the first name suggested for the value that is not already used around the anchor,
    // falling back to "v" when there is no suggestion.
    String name = ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(
      expression, anchor, new GoNameSuggestionProvider.Settings(GoNameSuggestionProvider.getNamesInContext(anchor))), "v");
    // An effectively final copy, since occurrences may be reassigned above and the lambda needs a
    // fixed value.
    List<PsiElement> replaced = occurrences;
    WriteCommandAction.runWriteCommandAction(project, title, null, () -> {
      // The text is read inside the write action, before any occurrence is replaced.
      String text = expression.getText();
      // A constant is parsed as a block holding one const statement and its first statement taken;
      // a variable is built as a short declaration "name := text".
      PsiElement declaration = myConstant ? GoElementFactory.createBlock(project, "const " + name + " = " + text).getStatementList().get(0)
                                          : GoElementFactory.createShortVarDeclarationStatement(project, name, text);
      // An expression standing alone as a statement becomes the declaration.
      if (replaced.size() == 1 && isStatement(expression, anchor)) {
        anchor.replace(declaration);
        return;
      }
      // Otherwise the declaration becomes the anchor's previous sibling, and every chosen
      // occurrence is then replaced by a reference to the new name.
      anchor.getParent().addBefore(declaration, anchor);
      for (PsiElement occurrence : replaced) occurrence.replace(GoElementFactory.createReferenceExpression(project, name));
    }, expression.getContainingFile());
  }

  private static boolean isStatement(@NotNull GoExpression expression, @NotNull PsiElement anchor) {
    // The text comparison makes sure the simple statement consists of this expression alone and
    // nothing more.
    return expression.getParent() instanceof GoLeftHandExprList && expression.getParent().getParent() == anchor
           && anchor instanceof GoSimpleStatement && anchor.getText().equals(expression.getText());
  }
}
