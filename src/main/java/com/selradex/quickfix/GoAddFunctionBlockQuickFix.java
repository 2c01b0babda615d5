/*
 * Offered on a function or method declaration, the fix stays available only while the declaration
 * has no block. Invoking it parses a small throwaway source text to obtain an empty block element,
 * appends that block to the declaration and, when an editor is present, puts the caret just inside
 * the opening brace.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a function or method declared without a body an empty one.
 */
public class GoAddFunctionBlockQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Add function body";

  public GoAddFunctionBlockQuickFix(@NotNull GoFunctionOrMethodDeclaration declaration) {
    super(declaration);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The start element is the declaration handed to the constructor, so the cast holds; as soon
    // as a block exists the fix is no longer offered.
    return ((GoFunctionOrMethodDeclaration)startElement).getBlock() == null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The block comes from a parsed dummy function whose body holds a line break, so the inserted
    // body spans two lines; the element returned by add is the one now in the tree, so its offsets
    // are usable.
    PsiElement block = startElement.add(GoElementFactory.createElement(project, "package a; func _() {\n}", GoBlock.class));
    // Start offset plus one lands right after the opening brace.
    if (editor != null) editor.getCaretModel().moveToOffset(block.getTextRange().getStartOffset() + 1);
  }
}
