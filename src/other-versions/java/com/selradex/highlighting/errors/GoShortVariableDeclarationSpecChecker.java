/*
 * Validates Go short variable declarations against the assignment-count rule, reassignment of a
 * name that resolves to a constant, and declarations that introduce no new variable. The
 * no-new-variables check is public and static, taking any var spec and a holder instead of
 * instance state, so the select-statement checker reuses it for receive statements. Errors go to
 * the holder, and the no-new-variables error also carries a quick fix that turns the declaration
 * into an assignment.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.quickfix.GoReplaceWithAssignmentStatementQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "Short variable declarations" chapter of The Go Programming Language Specification
 */
public class GoShortVariableDeclarationSpecChecker extends GoSpecCheckerBase<GoShortVarDeclaration> {
  public GoShortVariableDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }
  
  /**
   * Checks assignment mismatch, redeclarations and re-assignation of constants.
   */
  @Override
  public void check(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    GoSpecCheckerUtil.checkAssignmentCountMismatch(
      shortVarDeclaration, shortVarDeclaration.getDefinitionList(), shortVarDeclaration.getExpressionList(), myHolder
    );
    
    checkReassignmentOfConstant(shortVarDeclaration);
    checkNoNewVarsInShortVarDeclaration(shortVarDeclaration, myHolder);
  }
  
  /**
   * Checks re-assignation of a constant.
   */
  private void checkReassignmentOfConstant(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    // Each defined name is resolved on its own, so every name that resolves to a constant gets its
    // own error.
    shortVarDeclaration.getVarDefinitionList().forEach(varDefinition -> {
      PsiReference reference = varDefinition.getReference();
      // A definition without a reference resolves to null and is not reported.
      PsiElement resolve = reference != null ? reference.resolve() : null;
      
      if (resolve instanceof GoConstDefinition) {
        myHolder.newErrorAnnotation(varDefinition, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.reassign.a.constant")).create();
      }
    });
  }
  
  /**
   * Checks redeclarations and offers "Replace with assignment statement" quick fix.
   */
  public static void checkNoNewVarsInShortVarDeclaration(@NotNull GoVarSpec varSpec, @NotNull GoAnnotationHolder holder) {
    List<GoVarDefinition> list = varSpec.getVarDefinitionList();
    GoVarDefinition first = ContainerUtil.getFirstItem(list);
    GoVarDefinition last = ContainerUtil.getLastItem(list);
    
    // An empty list gives null for both ends, and there is no range to mark; with one name, first
    // and last are the same element.
    if (first == null || last == null) return;
    if (GoInspectionUtil.hasNoNewVariables(list)) {
      // The range runs from the first name's text offset to the end of the last name, e.g. first
      // at 10 and last at 15 with length 3 gives 10 to 18.
      TextRange range = TextRange.create(first.getTextOffset(), last.getTextOffset() + last.getTextLength());
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.no.new.variables");
      
      AnnotationBuilder annotationBuilder = holder.newErrorAnnotation(range, message);
      // The quick fix is attached with the same range and message as the error, so it is offered
      // over the whole span of names.
      withQuickFix(annotationBuilder, new GoReplaceWithAssignmentStatementQuickFix(), varSpec, range, message).create();
    }
  }
}
