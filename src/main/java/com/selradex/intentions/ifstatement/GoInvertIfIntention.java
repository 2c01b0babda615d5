/*
 * Offers an intention that swaps the branches of a Go if/else. isAvailable and invoke both find
 * the enclosing if statement through getParentIfStatement. invert then builds new statement text
 * from the negated condition, with the old else branch as the first branch and the old then-body
 * as the else, and replaces the original node. An init statement is kept in front of the negated
 * condition. When the then-block holds only a nested if, that if becomes an else-if instead of a
 * braced else block.
 */
package com.selradex.intentions.ifstatement;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.negate.GoBooleanExpressionUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInvertIfIntention extends GoBaseIntentionAction {
  static final String NAME = "Invert if";

  @Override
  @NotNull
  public String getText() {
    return NAME;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoIfStatement ifStatement = getParentIfStatement(element);
    if (ifStatement == null) return false;
    GoBlock ifBlock = ifStatement.getBlock();
    GoElseStatement elseStatement = ifStatement.getElseStatement();
    // These checks mirror what invoke needs. An else with neither a block nor an else-if gives no
    // text to move into the first branch, and a missing condition cannot be negated.
    return ifBlock != null
           && elseStatement != null
           && (elseStatement.getBlock() != null || elseStatement.getIfStatement() != null)
           && ifStatement.getCondition() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoIfStatement ifStatement = getParentIfStatement(element);
    if (ifStatement == null) return;
    GoBlock ifBlock = ifStatement.getBlock();
    String elseBranch = elseBranchText(ifStatement.getElseStatement());
    if (ifBlock == null || elseBranch == null) return;
    GoExpression condition = ifStatement.getCondition();
    if (condition == null) return;
    invert(project, ifStatement, condition, ifBlock, elseBranch);
  }

  @Nullable
  private static GoIfStatement getParentIfStatement(@NotNull PsiElement element) {
    // The search stops at the nearest statement or block. Reaching a block first means the caret
    // is inside a branch body rather than on the if itself, so nothing is returned. A non-if
    // statement still resolves when its direct parent is an if statement.
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoStatement.class, GoBlock.class);
    if (parent == null || parent instanceof GoBlock) return null;
    return parent instanceof GoIfStatement ? (GoIfStatement)parent : ObjectUtils.tryCast(parent.getParent(), GoIfStatement.class);
  }

  private static void invert(@NotNull Project project, @NotNull GoIfStatement ifStatement, @NotNull GoExpression condition,
                             @NotNull GoBlock ifBlock, @NotNull String elseBranch) {
    GoStatement simpleStatement = ifStatement.getInitStatement();
    // The init statement keeps its original text and is joined to the negated condition with ';',
    // so the new header reads like 'x := f();' followed by the negation.
    String simpleStatementText = simpleStatement != null ? simpleStatement.getText() + ";" : "";
    GoExpression negated = GoBooleanExpressionUtil.negate(condition, false);
    String conditionText = simpleStatementText + negated.getText();
    List<GoStatement> ifBlockStatements = ifBlock.getStatementList();
    // A then-block made of exactly one if statement is reused verbatim as an 'else if …' tail.
    // This keeps the chain flat instead of nesting it inside 'else { … }'.
    if (ifBlockStatements.size() == 1 && ifBlockStatements.get(0) instanceof GoIfStatement) {
      String newElseIfBranch = "else " + ifBlockStatements.get(0).getText();
      GoIfStatement inverted = GoElementFactory.createIfElseIfStatement(project, conditionText, elseBranch, newElseIfBranch);
      ifStatement.replace(inverted);
    }
    else {
      // blockText strips the braces, so only the inner statements are handed to the factory.
      String ifBranch = blockText(ifBlock);
      GoIfStatement inverted = GoElementFactory.createIfStatement(project, conditionText, elseBranch, ifBranch);
      ifStatement.replace(inverted);
    }
  }

  @Nullable
  private static String elseBranchText(@Nullable GoElseStatement elseStatement) {
    if (elseStatement == null) return null;
    // An else-if is returned with its full text, including any else that follows it, so the whole
    // chain moves as one branch.
    if (elseStatement.getIfStatement() != null) {
      return elseStatement.getIfStatement().getText();
    }
    return blockText(elseStatement.getBlock());
  }

  @Contract("null -> null; !null -> !null")
  private static String blockText(GoBlock block) {
    if (block == null) return null;
    String text = block.getText();
    // Strips one leading '{' and one trailing '}', then the surrounding whitespace; for example '{
    // a() }' yields 'a()'.
    return StringUtil.trim(StringUtil.trimEnd(StringUtil.trimStart(text, "{"), "}"));
  }
}
