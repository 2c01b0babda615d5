package com.selradex.intentions;

import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * The base of the Go intentions: they work on the element at the caret of a Go file, and not in
 * code fragments unless they say so.
 */
public abstract class GoBaseIntentionAction extends PsiElementBaseIntentionAction implements Iconable {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file instanceof GoFile && (isAvailableInCodeFragment() || !(file instanceof GoCodeFragment));
  }

  protected boolean isAvailableInCodeFragment() {
    return false;
  }

  @Override
  public Icon getIcon(int flags) {
    return null;
  }
}
