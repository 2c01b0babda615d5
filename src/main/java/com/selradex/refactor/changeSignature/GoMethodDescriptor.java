package com.selradex.refactor.changeSignature;

import com.selradex.GoTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.Nullable;

/**
 * How a parameter, result or argument list is written.
 */
public final class GoMethodDescriptor {
  private GoMethodDescriptor() {
  }

  /** Whether a comma ends the list closed by this parenthesis, as Go needs when it stands on its own line. */
  public static boolean hasTrailingComma(@Nullable PsiElement rparen) {
    PsiElement previous = rparen != null ? PsiTreeUtil.skipWhitespacesAndCommentsBackward(rparen) : null;
    return PsiUtilCore.getElementType(previous) == GoTypes.COMMA;
  }
}
