package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.selradex.util.GoUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class GoPsiUtil {
  private static final Pattern GENERATED_CODE = Pattern.compile("^// Code generated .* DO NOT EDIT\\.$");

  private GoPsiUtil() {
  }

  /**
   * The outermost parentheses around the expression, or the expression.
   */
  @NotNull
  public static PsiElement skipParens(@NotNull GoExpression expression) {
    PsiElement result = expression;
    while (result.getParent() instanceof GoParenthesesExpr) result = result.getParent();
    return result;
  }

  @Nullable
  public static <T> T getByIndex(@NotNull List<T> list, int index) {
    return index >= 0 && index < list.size() ? list.get(index) : null;
  }

  /**
   * The left side at the place of the right side in an assignment or declaration.
   */
  @Nullable
  public static <T> T getCorrespondingLeftExpr(@NotNull GoExpression right, @NotNull List<GoExpression> rights, @NotNull List<T> lefts) {
    return rights.size() == lefts.size() ? getByIndex(lefts, rights.indexOf(right)) : null;
  }

  @Nullable
  public static GoReferenceExpression getCallReference(@NotNull GoCallExpr call) {
    GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
    return callee instanceof GoReferenceExpression ? (GoReferenceExpression)callee : null;
  }

  /**
   * A call of one of the predeclared functions of those names.
   */
  public static boolean isBuiltinFunctionCall(@NotNull GoCallExpr call, @NotNull String... names) {
    GoReferenceExpression callee = getCallReference(call);
    if (callee == null || callee.getQualifier() != null || !List.of(names).contains(callee.getText())) return false;
    PsiElement target = callee.resolve();
    return target instanceof GoFunctionDeclaration && GoPsiImplUtil.builtin(target);
  }

  /**
   * The type a call converts to when its callee is a type name.
   */
  @Nullable
  public static GoType getTypeIfConversion(@NotNull GoExpression call) {
    GoExpression callee = call instanceof GoCallExpr ? GoPsiImplUtil.unwrapParentheses(((GoCallExpr)call).getExpression())
                          : call instanceof GoBuiltinCallExpr ? ((GoBuiltinCallExpr)call).getExpression() : null;
    PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
    return target instanceof GoTypeSpec ? ((GoTypeSpec)target).getSpecType() : null;
  }

  public static boolean isConversionExpression(@Nullable GoExpression expression) {
    return expression instanceof GoConversionExpr ||
           (expression instanceof GoCallExpr || expression instanceof GoBuiltinCallExpr) && getTypeIfConversion(expression) != null;
  }

  /**
   * Anything that is an expression; used to look for the expression around an offset.
   */
  public static boolean isExpression(@Nullable PsiElement element) {
    return element instanceof GoExpression;
  }

  public static boolean hasNewLineAfter(@Nullable GoStatement statement) {
    if (statement == null) return false;
    PsiElement next = statement.getNextSibling();
    while (next instanceof PsiWhiteSpace && !next.textContains('\n')) next = next.getNextSibling();
    return next == null || next.getNode().getElementType() == GoTypes.SEMICOLON_SYNTHETIC || next instanceof PsiWhiteSpace;
  }

  /**
   * A comment (or comment text without its "//") that starts with the flag, such as
   * "go:generate".
   */
  public static boolean isFlaggedComment(@NotNull PsiElement element, @NotNull String flag) {
    return element instanceof PsiComment && element.getText().startsWith("//") && isFlaggedComment(element.getText().substring(2), flag);
  }

  public static boolean isFlaggedComment(@NotNull String text, @NotNull String flag) {
    return text.startsWith(flag) && (text.length() == flag.length() || Character.isWhitespace(text.charAt(flag.length())));
  }

  public static boolean isImportSpecOrPackage(@Nullable PsiElement element) {
    return element instanceof GoImportSpec || element instanceof PsiDirectory;
  }

  /**
   * func main() of package main.
   */
  public static boolean isMainFunction(@NotNull GoNamedSignatureOwner function) {
    GoFile file = function.getContainingFile();
    return function instanceof GoFunctionDeclaration && "main".equals(function.getName()) && file != null &&
           "main".equals(file.getPackageName());
  }

  /**
   * The init statement of an if, for or switch.
   */
  public static boolean isSimpleStatementFromIfForSwitch(@NotNull GoSimpleStatement statement) {
    PsiElement parent = statement.getParent();
    return parent instanceof GoIfStatement || parent instanceof GoForClause || parent instanceof GoExprSwitchStatement ||
           parent instanceof GoTypeSwitchStatement;
  }

  /**
   * Declared at the top level of the file (not inside a function).
   */
  public static boolean isTopLevelDeclaration(@NotNull PsiElement element) {
    PsiElement declaration = element instanceof GoFunctionOrMethodDeclaration ? element
                             : PsiTreeUtil.getParentOfType(element, GoTypeDeclaration.class, GoVarOrConstDeclaration.class, GoBlock.class);
    return declaration != null && declaration.getParent() instanceof GoFile;
  }

  public static boolean notQualified(@NotNull GoReferenceExpressionBase reference) {
    return reference.getQualifier() == null;
  }

  /**
   * The declaration is not exported and stands in another package than the reference.
   */
  public static boolean isUnexportedAndFromOtherPackage(@NotNull PsiElement declaration, @NotNull PsiElement reference) {
    if (!(declaration instanceof GoNamedElement) || ((GoNamedElement)declaration).isPublic() || GoPsiImplUtil.builtin(declaration)) return false;
    PsiFile declarationFile = declaration.getContainingFile(), referenceFile = reference.getContainingFile();
    if (referenceFile instanceof GoCodeFragment) referenceFile = ((GoCodeFragment)referenceFile).getContext().getContainingFile();
    if (!(declarationFile instanceof GoFile) || !(referenceFile instanceof GoFile)) return false;
    return !GoUtil.inSamePackage((GoFile)declarationFile, referenceFile);
  }

  public static boolean processDefinitions(@NotNull GoVarOrConstDeclaration<?> declaration, @NotNull Processor<GoVarOrConstDefinition> processor) {
    for (GoVarOrConstSpec<?> spec : declaration.getSpecList()) {
      for (GoVarOrConstDefinition definition : spec.getDefinitionList()) {
        if (!processor.process(definition)) return false;
      }
    }
    return true;
  }

  /**
   * The statement a break leaves: the labeled one, or the innermost for, switch or select.
   */
  @Nullable
  public static PsiElement getBreakStatementOwner(@NotNull GoBreakStatement statement) {
    return getOwner(statement, statement.getLabelRef(), GoForStatement.class, GoExprSwitchStatement.class, GoTypeSwitchStatement.class,
                    GoSelectStatement.class);
  }

  @Nullable
  public static PsiElement getContinueStatementOwner(@NotNull GoContinueStatement statement) {
    return getOwner(statement, statement.getLabelRef(), GoForStatement.class);
  }

  @SafeVarargs
  @Nullable
  private static PsiElement getOwner(@NotNull GoStatement statement, @Nullable GoLabelRef label, @NotNull Class<? extends PsiElement>... owners) {
    if (label != null) {
      PsiElement target = label.resolve();
      PsiElement labeled = target != null ? target.getParent() : null;
      GoStatement owner = labeled instanceof GoLabeledStatement ? ((GoLabeledStatement)labeled).getStatement() : null;
      return owner != null && PsiTreeUtil.isAncestor(owner, statement, true) ? owner : null;
    }
    for (PsiElement e = statement.getParent(); e != null && !(e instanceof GoFunctionLit) && !(e instanceof GoFunctionOrMethodDeclaration); e = e.getParent()) {
      for (Class<? extends PsiElement> owner : owners) {
        if (owner.isInstance(e)) return e;
      }
    }
    return null;
  }

  @Nullable
  public static PsiDirectory findPsiDirectoryByUrl(@NotNull Project project, @Nullable String url) {
    VirtualFile file = url != null ? VirtualFileManager.getInstance().findFileByUrl(url) : null;
    return file != null ? PsiManager.getInstance(project).findDirectory(file) : null;
  }

  /**
   * The element's file says it is generated: a "// Code generated ... DO NOT EDIT." line.
   */
  public static boolean fromGeneratedFile(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    if (!(file instanceof GoFile)) return false;
    for (PsiElement child = file.getFirstChild(); child != null && !(child instanceof GoPackageClause); child = child.getNextSibling()) {
      if (child instanceof PsiComment && GENERATED_CODE.matcher(child.getText()).matches()) return true;
    }
    return false;
  }

  /**
   * Both methods have one name; with checkAllowed, the second one's file also takes part in a build
   * of its module.
   */
  public static boolean isSameNamedMethod(@NotNull GoMethodDeclaration method, @NotNull GoMethodDeclaration m, boolean checkAllowed) {
    return Objects.equals(method.getName(), m.getName()) &&
           (!checkAllowed || GoPsiImplUtil.allowed(m.getContainingFile(), null, GoUtil.module(m)));
  }
}
