/*
 * Base for spec checkers that inspect one kind of PSI element T. The holder is fixed at
 * construction and used by subclasses to report errors, and the static helpers attach quick fixes
 * by delegating to the shared checker utility.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public abstract class GoSpecCheckerBase<T extends PsiElement> {
  /**
   * Every error a subclass raises is built through this holder.
   */
  @NotNull
  protected final GoAnnotationHolder myHolder;
  
  public GoSpecCheckerBase(@NotNull GoAnnotationHolder holder) {
    myHolder = holder;
  }

  /**
   * Runs a check against a PSI element.
   */
  public abstract void check(@NotNull T t);
  
  @Contract(pure = true)
  @NotNull
  protected static AnnotationBuilder withQuickFix(
    @NotNull AnnotationBuilder annotation,
    @NotNull LocalQuickFix fix, 
    @NotNull PsiElement element, 
    @NotNull GoInspectionMessage message
  ) {
    // Quick fix tied to the element only, with no explicit range.
    return GoSpecCheckerUtil.withQuickFix(annotation, fix, element, message);
  }
  
  @Contract(pure = true)
  @NotNull
  protected static AnnotationBuilder withQuickFix(
    @NotNull AnnotationBuilder annotation,
    @NotNull LocalQuickFix fix, 
    @NotNull PsiElement element, 
    @NotNull TextRange range,
    @NotNull GoInspectionMessage message
  ) {
    // Range overload, used when the fix must cover a span such as several names rather than one
    // element.
    return GoSpecCheckerUtil.withQuickFix(annotation, fix, element, range, message);
  }
}
