package com.selradex.refactor.util;

import com.selradex.psi.GoBreakStatement;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoPsiTreeUtil;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a run of statements (or an expression) of a function shares with the code around it, for
 * moving it into a function of its own.
 */
public final class GoFreeVarsUtil {
  private GoFreeVarsUtil() {}

  public static final class FreeVars {
    /** What makes the code leave itself other than by return: continue, break, labels used across its border. */
    @NotNull public final Set<PsiElement> errors = new LinkedHashSet<>();
    /** The local variables, parameters, receiver and constants declared before the code and used in it, in order of use. */
    @NotNull public final Set<GoNamedElement> input = new LinkedHashSet<>();
    /** The variables the code declares or writes that the function reads after it, in order of declaration or writing. */
    @NotNull public final Set<GoNamedElement> output = new LinkedHashSet<>();
  }

  @NotNull
  public static FreeVars getFreeVars(@NotNull PsiFile file, @NotNull List<? extends PsiElement> elements) {
    FreeVars vars = new FreeVars();
    if (elements.isEmpty()) return vars;
    TextRange range = TextRange.create(elements.get(0).getTextRange().getStartOffset(), elements.get(elements.size() - 1).getTextRange().getEndOffset());
    PsiElement function = PsiTreeUtil.getParentOfType(elements.get(0), GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    Set<GoNamedElement> written = new LinkedHashSet<>();
    for (PsiElement element : GoPsiTreeUtil.goTraverser().withRoots(elements).traverse()) {
      if (element instanceof GoReferenceExpression) {
        GoNamedElement target = local(((GoReferenceExpression)element).resolve(), function);
        if (target == null) continue;
        if (!range.contains(target.getTextRange())) vars.input.add(target);
        if (((GoReferenceExpression)element).getReadWriteAccess() != ReadWriteAccessDetector.Access.Read) written.add(target);
      }
      else if (element instanceof GoVarDefinition) {
        written.add((GoNamedElement)element);
      }
      else if (element instanceof GoContinueStatement || element instanceof GoBreakStatement) {
        GoLabelRef label = element instanceof GoContinueStatement ? ((GoContinueStatement)element).getLabelRef() : ((GoBreakStatement)element).getLabelRef();
        // A label is checked where the traversal reaches its GoLabelRef, right after the statement.
        if (label != null) continue;
        PsiElement target = PsiTreeUtil.getParentOfType(element, loops(element instanceof GoBreakStatement));
        if (target == null || !range.contains(target.getTextRange())) vars.errors.add(element);
      }
      else if (element instanceof GoLabelRef) {
        PsiElement target = ((GoLabelRef)element).resolve();
        if (target == null || !range.contains(target.getTextRange())) vars.errors.add(element);
      }
      else if (element instanceof GoLabelDefinition && function != null) {
        for (GoLabelRef reference : PsiTreeUtil.findChildrenOfType(function, GoLabelRef.class)) {
          if (reference.resolve() == element && !range.contains(reference.getTextRange())) vars.errors.add(element);
        }
      }
    }
    if (function == null) return vars;
    for (GoReferenceExpression reference : PsiTreeUtil.findChildrenOfType(function, GoReferenceExpression.class)) {
      if (reference.getTextRange().getStartOffset() < range.getEndOffset()) continue;
      GoNamedElement target = local(reference.resolve(), function);
      if (target != null && written.contains(target)) vars.output.add(target);
    }
    Set<GoNamedElement> ordered = new LinkedHashSet<>(written);
    ordered.retainAll(vars.output);
    vars.output.clear();
    vars.output.addAll(ordered);
    return vars;
  }

  /** The target when it is declared in the function: a variable, parameter, receiver or constant. */
  @Nullable
  private static GoNamedElement local(@Nullable PsiElement target, @Nullable PsiElement function) {
    boolean local = target instanceof GoVarDefinition || target instanceof GoParamDefinition || target instanceof GoReceiver || target instanceof GoConstDefinition;
    return local && function != null && PsiTreeUtil.isAncestor(function, target, true) ? (GoNamedElement)target : null;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  private static Class<? extends PsiElement> @NotNull [] loops(boolean withSwitches) {
    return withSwitches ? new Class[]{GoForStatement.class, GoExprSwitchStatement.class, GoTypeSwitchStatement.class, GoSelectStatement.class, GoFunctionLit.class}
                        : new Class[]{GoForStatement.class, GoFunctionLit.class};
  }
}
