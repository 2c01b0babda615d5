// Host stand-in (stubs/): lets an annotator see the parents of changed elements as well.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface HighlightRangeExtension {
  boolean isForceHighlightParents(@NotNull PsiFile file);
}
