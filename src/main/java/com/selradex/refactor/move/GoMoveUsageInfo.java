package com.selradex.refactor.move;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;

/**
 * A reference to a moved declaration from code that stays, to be written anew as its file sees the
 * target package.
 */
class GoMoveUsageInfo extends UsageInfo {
  GoMoveUsageInfo(@NotNull PsiReference reference) {
    super(reference);
  }
}
