/*
 * A usage built from a reference that also remembers the declaration it belongs to, which
 * getDeclaration hands back to whatever processes the usage.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

import org.jetbrains.annotations.NotNull;

class GoRenameUsageInfo extends UsageInfo {
  private final GoNamedElement myDeclaration;

  GoRenameUsageInfo(@NotNull GoNamedElement declaration, @NotNull PsiReference reference) {
    super(reference);
    myDeclaration = declaration;
  }

  @NotNull
  GoNamedElement getDeclaration() {
    return myDeclaration;
  }
}
