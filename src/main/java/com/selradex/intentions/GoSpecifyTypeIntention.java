/*
 * Adds an explicit type to a var or const spec that has none, inserting the type just before its
 * assignment sign. isAvailable requires an ordinary spec with no declared type. All its
 * initializer types must also be identical and match the number of names. invoke takes the first
 * initializer's type, passes it through GoTypeUtil.getDefaultType and skips C types. It then
 * builds the type text with GoRefactoringUtil and inserts it.
 */
package com.selradex.intentions;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoSpecifyTypeIntention extends GoBaseIntentionAction {
  public static final String INTENTION_NAME = "Specify type explicitly";

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Searching for a function literal as well means a caret inside a func literal in an
    // initializer finds the literal first. The cast then drops it, so the outer spec is not
    // offered.
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoVarOrConstSpec.class, GoFunctionLit.class);
    GoVarOrConstSpec spec = ObjectUtils.tryCast(parent, GoVarOrConstSpec.class);
    if (spec == null || !isUsualVarOrConst(spec) || spec.getType() != null) return false;
    List<GoExpression> expressions = spec.getExpressionList();
    return identicalTypes(spec, ContainerUtil.map(expressions, expression -> expression.getGoType(null)));
  }

  private static boolean isUsualVarOrConst(@NotNull GoVarOrConstSpec spec) {
    // Range clauses, receive statements and short variable declarations are specs too, but they
    // are excluded here.
    return !(spec instanceof GoRangeClause) && !(spec instanceof GoRecvStatement) && !(spec instanceof GoShortVarDeclaration);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoVarOrConstSpec.class, GoFunctionLit.class);
    GoVarOrConstSpec spec = ObjectUtils.tryCast(parent, GoVarOrConstSpec.class);
    if (spec == null) return;
    PsiElement assign = spec.getAssign();
    // Without an assignment sign there is no initializer and no place to insert the type.
    if (assign == null) return;
    List<GoExpression> expressions = spec.getExpressionList();
    GoExpression expression = ContainerUtil.getFirstItem(expressions);
    // The first expression's type may be a type list, for example from a multi-value call; the
    // first type of that list is used.
    GoType firstExpressionType = expression != null ? ContainerUtil.getFirstItem(GoTypeUtil.getListOfTypesFromTypeList(expression.getGoType(null))) : null;
    GoType type = GoTypeUtil.getDefaultType(firstExpressionType);
    // Nothing is inserted when there is no type or it is a C type.
    if (!(type == null || GoTypeUtil.isCType(type, null))) {
      GoFile containingFile = ObjectUtils.tryCast(spec.getContainingFile(), GoFile.class);
      String typeText = GoRefactoringUtil.getTypeTextMakingImports(type, containingFile, true, true);
      // A null type text stops the intention before any edit.
      if (typeText == null) return;
      GoType typeToSpecify = GoElementFactory.createType(project, typeText, null);
      // For example, var x = f() with f returning T becomes var x T = f().
      spec.addBefore(typeToSpecify, assign);
    }
  }

  private static boolean identicalTypes(@NotNull GoVarOrConstSpec o, @NotNull List<GoType> types) {
    // A single type-list type, as in var a, b = f(), is unwrapped and checked again. Otherwise the
    // number of types must equal the number of names, and every type after the first must be
    // identical to the first. An empty list gives a null first type and false.
    GoType firstType = ContainerUtil.getFirstItem(types);
    if (types.size() == 1 && firstType instanceof GoTypeList) {
      return identicalTypes(o, GoTypeUtil.getListOfTypesFromTypeList(firstType));
    }
    return firstType != null && o.getDefinitionList().size() == types.size() &&
           ContainerUtil.and(ContainerUtil.subList(types, 1),
                             type -> GoTypeUtil.identical(firstType, type, true, o));
  }

  @NotNull
  @Override
  public String getText() {
    return INTENTION_NAME;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return INTENTION_NAME;
  }

}
