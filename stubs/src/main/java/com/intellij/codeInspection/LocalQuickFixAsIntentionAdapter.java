// Host stand-in (stubs/): offers a quick fix as an intention.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Offers a fix as an intention while its descriptor's element is valid; a fix that is also an
 * intention runs as one, not via applyFix.
 */
public class LocalQuickFixAsIntentionAdapter implements IntentionAction {
  private final LocalQuickFix myFix;
  private final ProblemDescriptor myDescriptor;

  public LocalQuickFixAsIntentionAdapter(@NotNull LocalQuickFix fix, @NotNull ProblemDescriptor descriptor) {
    myFix = fix;
    myDescriptor = descriptor;
  }

  @NotNull @Override public String getText() { return myFix.getName(); }
  @NotNull @Override public String getFamilyName() { return myFix.getFamilyName(); }
  @Override public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = myDescriptor.getPsiElement();
    return element != null && element.isValid() && (!(myFix instanceof IntentionAction) || ((IntentionAction)myFix).isAvailable(project, editor, file));
  }
  /** A fix that is an intention too runs as one, with the editor. */
  @Override public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    if (myFix instanceof IntentionAction) ((IntentionAction)myFix).invoke(project, editor, file);
    else myFix.applyFix(project, myDescriptor);
  }
  @Override public boolean startInWriteAction() { return myFix.startInWriteAction(); }
  @Override public PsiElement getElementToMakeWritable(@NotNull PsiFile file) { return myFix.getElementToMakeWritable(file); }
}
