// Host stand-in (stubs/): a language's Inline refactoring for the elements it can inline (registered in
// plugin.xml as inlineActionHandler).
package com.intellij.lang.refactoring;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InlineActionHandler {
  public abstract boolean isEnabledForLanguage(Language language);

  public abstract boolean canInlineElement(PsiElement element);

  public boolean isEnabledOnElement(PsiElement element) { return canInlineElement(element); }

  public abstract void inlineElement(@NotNull Project project, @Nullable Editor editor, PsiElement element);
}
