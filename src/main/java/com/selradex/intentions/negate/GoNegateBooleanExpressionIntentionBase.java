/*
 * Base for intentions that negate a boolean binary expression around the caret. Subclasses choose,
 * through isRecursive and isForTopmostExpression, whether operands are negated recursively and
 * whether the nearest or the outermost such expression is used. isAvailable finds the target and
 * sets the displayed text from the operator and its negated form. invoke finds the target again,
 * negates it and replaces it in the tree, cancelling an enclosing '!' when the result itself
 * starts with '!'.
 */
package com.selradex.intentions.negate;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoNegateBooleanExpressionIntentionBase extends GoBaseIntentionAction {
  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    // With both flags set this reads "Negate topmost expression recursively"; with neither it
    // reads "Negate expression".
    return (isForTopmostExpression() ? "Negate topmost expression" : "Negate expression") + (isRecursive() ? " recursively" : "");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoBinaryExpr binaryExpr = getParentBooleanBinaryExpr(element);
    if (binaryExpr == null) return false;
    PsiElement operator = binaryExpr.getOperator();
    String operatorText = operator != null ? operator.getText() : "";
    String negatedText = GoBooleanExpressionUtil.negateOperator(GoBooleanExpressionUtil.getOperatorType(binaryExpr));
    // The intention is offered only when both the operator text and its negated form are
    // non-empty. setText runs here so the menu label matches the operator found at this caret.
    if (StringUtil.isNotEmpty(operatorText) && StringUtil.isNotEmpty(negatedText)) {
      setText(intentionName(operatorText, negatedText));
      return true;
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoBinaryExpr binaryExpr = getParentBooleanBinaryExpr(element);
    if (binaryExpr == null) return;
    GoExpression negated = GoBooleanExpressionUtil.negate(binaryExpr, isRecursive());
    GoExpression negatedTwice = GoBooleanExpressionUtil.trivialNegate(negated);
    // If the result starts with '!' and the target sits under a '!', the two cancel: the outer
    // unary is replaced by the operand of the result.
    Pair<GoExpression, GoExpression> pair = adjustResultByCollapsingNotNot(binaryExpr, negatedTwice);
    PsiElement original = GoPsiUtil.skipParens(pair.first);
    GoExpression replacement = pair.second;
    // Outer parentheses are removed, falling back to the expression itself when unwrapping returns
    // null. wrapLogicalExpressionInParens then decides from the parent of the replaced node
    // whether parentheses are needed again.
    replacement = ObjectUtils.notNull(GoPsiImplUtil.unwrapParentheses(replacement), replacement);
    replacement = GoBooleanExpressionUtil.wrapLogicalExpressionInParens(replacement, original.getParent());
    original.replace(replacement);
  }

  protected abstract boolean isRecursive();
  
  protected abstract boolean isForTopmostExpression();
  
  @Nullable
  private GoBinaryExpr getParentBooleanBinaryExpr(@NotNull PsiElement element) {
    // Searches upward for a boolean binary expression without crossing a statement or function
    // literal, so a condition outside the current statement or closure is never chosen.
    PsiElement firstParent = GoPsiTreeUtil.findFirstParent(element, true, 
                                                           GoBooleanExpressionUtil::isBooleanBinaryExpr, GoStatement.class, GoFunctionLit.class);
    GoBinaryExpr firstBinaryExpr = ObjectUtils.tryCast(firstParent, GoBinaryExpr.class);
    if (firstBinaryExpr == null) return null;
    GoBinaryExpr binaryExpr;
    if (!isForTopmostExpression()) {
      binaryExpr = firstBinaryExpr;
    }
    else {
      PsiElement topmostParent = GoPsiTreeUtil.findTopmostParent(element, true, 
                                                                 GoBooleanExpressionUtil::isBooleanBinaryExpr, GoStatement.class, GoFunctionLit.class);
      GoBinaryExpr topmostBinaryExpr = ObjectUtils.tryCast(topmostParent, GoBinaryExpr.class);
      // The topmost variant is withheld when the outermost and nearest expressions are the same
      // node, as in 'a && b', leaving that case to the plain variant.
      if (topmostBinaryExpr == null || topmostBinaryExpr == firstBinaryExpr) return null;
      binaryExpr = topmostBinaryExpr;
    }
    if (!isRecursive()) return binaryExpr;

    // Recursive negation is offered only for a logical expression with at least one logical
    // operand, ignoring parentheses. Otherwise it would do the same as the non-recursive variant,
    // so null hides it.
    boolean needRecursiveNegate = GoBooleanExpressionUtil.isLogicalBinaryExpr(binaryExpr) && 
                                  (GoBooleanExpressionUtil.isLogicalBinaryExpr(GoPsiImplUtil.unwrapParentheses(binaryExpr.getLeft())) ||
                                   GoBooleanExpressionUtil.isLogicalBinaryExpr(GoPsiImplUtil.unwrapParentheses(binaryExpr.getRight())));
    return needRecursiveNegate ? binaryExpr : null;
  }

  @NotNull
  private static Pair<GoExpression, GoExpression> adjustResultByCollapsingNotNot(@NotNull GoExpression original,
                                                                          @NotNull GoExpression replacement) {
    // Only a result whose top node is a '!' unary can cancel against a '!' that directly encloses
    // the target.
    if (replacement instanceof GoUnaryExpr && ((GoUnaryExpr)replacement).getNot() != null) {
      PsiElement parent = GoPsiUtil.skipParens(original).getParent();
      if (parent instanceof GoUnaryExpr && ((GoUnaryExpr)parent).getNot() != null) {
        return Pair.pair((GoUnaryExpr)parent, ((GoUnaryExpr)replacement).getExpression());
      }
    }
    return Pair.pair(original, replacement);
  }
  
  @NotNull
  private String intentionName(@NotNull String operatorText, @NotNull String negatedOperatorText) {
    // For example, topmost and recursive with '&&' negated to '||' gives "Negate topmost '&&' to
    // '||' recursively".
    String text = isForTopmostExpression()
                  ? String.format("Negate topmost '%s' to '%s'", operatorText, negatedOperatorText)
                  : String.format("Negate '%s' to '%s'", operatorText, negatedOperatorText);
    return text + (isRecursive() ? " recursively" : "");
  }
}
