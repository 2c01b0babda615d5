// Host stand-in (stubs/): ties a gutter mark to the navigation action its click runs.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NavigateAction {
  @NotNull
  public static <T extends PsiElement> LineMarkerInfo<T> setNavigateAction(@NotNull LineMarkerInfo<T> info, @NotNull String text,
                                                                          @Nullable String originalActionId) {
    return info;
  }
}
