// Host stand-in (stubs/): the set of inspections in force and their settings.
package com.intellij.codeInspection;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

public interface InspectionProfile {
  /** Changes the settings of the inspection whose short name the key bears. */
  <T extends InspectionProfileEntry> void modifyToolSettings(@NotNull Key<T> shortNameKey, @NotNull PsiElement psiElement,
                                                             @NotNull Consumer<? super T> toolConsumer);

  /** Whether the inspection of that short name is on. */
  boolean isToolEnabled(@NotNull String shortName);
}
