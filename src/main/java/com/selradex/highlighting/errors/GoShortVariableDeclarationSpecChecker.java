/*
 * Validates short variable declarations written with :=. The left and right counts must match, no
 * declared name may resolve to a constant, and at least one name must be new. The no-new-variables
 * check is public and static and takes any GoVarSpec, so the select checker reuses it for receive
 * cases.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.quickfix.GoReplaceWithAssignmentStatementQuickFix;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoShortVariableDeclarationSpecChecker extends GoSpecCheckerBase<GoShortVarDeclaration> {
  public GoShortVariableDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    GoSpecCheckerUtil.checkAssignmentCountMismatch(shortVarDeclaration, shortVarDeclaration.getDefinitionList(), 
                                                   shortVarDeclaration.getExpressionList(), myHolder);
    checkReassignmentOfConstant(shortVarDeclaration);
    checkNoNewVarsInShortVarDeclaration(shortVarDeclaration, myHolder);
  }

  /**
   * Each declared name's reference is resolved; when it lands on a constant definition, that name
   * alone is marked.
   */
  private void checkReassignmentOfConstant(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    shortVarDeclaration.getVarDefinitionList().forEach(varDefinition -> {
      PsiReference reference = varDefinition.getReference();
      PsiElement resolve = reference != null ? reference.resolve() : null;
      if (resolve instanceof GoConstDefinition) {
        myHolder.createErrorAnnotation(varDefinition, GoInspectionMessage.message("Cannot reassign a constant"));
      }
    });
  }

  /**
   * The error range runs from the start of the first name to the end of the last, so in a, b := 1,
   * 2 only "a, b" is highlighted, and GoReplaceWithAssignmentStatementQuickFix is attached.
   */
  public static void checkNoNewVarsInShortVarDeclaration(@NotNull GoVarSpec varSpec, @NotNull GoAnnotationHolder holder) {
    List<GoVarDefinition> list = varSpec.getVarDefinitionList();
    GoVarDefinition first = ContainerUtil.getFirstItem(list);
    GoVarDefinition last = ContainerUtil.getLastItem(list);
    // An empty definition list yields no first or last item and no error.
    if (first == null || last == null) return;
    if (GoInspectionUtil.hasNoNewVariables(list)) {
      TextRange range = TextRange.create(first.getTextOffset(), last.getTextOffset() + last.getTextLength());
      holder.createErrorAnnotation(varSpec, range, GoInspectionMessage.message("No new variables on left side of :="), 
                                   new GoReplaceWithAssignmentStatementQuickFix());
    }
  }
}
