/*
 * Replaces a function declaration's signature with one built from empty parameter and result text.
 * The name and body stay as they are.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drops the parameters and results of main or init, which must have none.
 */
public class GoEmptySignatureQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Remove parameters and results";

  public GoEmptySignatureQuickFix(@NotNull GoFunctionDeclaration function) {
    super(function);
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
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The cast holds because the constructor accepts only a GoFunctionDeclaration as the start
    // element.
    GoSignature signature = ((GoFunctionDeclaration)startElement).getSignature();
    // A declaration without a signature is left unchanged. Otherwise the whole signature node is
    // swapped for a freshly parsed one.
    if (signature != null) signature.replace(GoElementFactory.createFunctionSignatureFromText(project, "", ""));
  }
}
