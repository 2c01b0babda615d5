// Host stand-in (stubs/): the element a caret action works on: the declaration named at the caret, or
// the one the reference there resolves to.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TargetElementUtil {
  private TargetElementUtil() {}

  @Nullable public static PsiElement findTargetElement(@NotNull Editor editor, @NotNull PsiFile file) {
    PsiElement leaf = file.findElementAt(editor.getCaretModel().getOffset());
    PsiElement parent = leaf != null ? leaf.getParent() : null;
    PsiNameIdentifierOwner owner = PsiTreeUtil.getParentOfType(leaf, PsiNameIdentifierOwner.class);
    if (owner != null && owner.getNameIdentifier() == leaf) return owner;
    PsiReference reference = parent != null ? parent.getReference() : null;
    return reference != null ? reference.resolve() : null;
  }
}
