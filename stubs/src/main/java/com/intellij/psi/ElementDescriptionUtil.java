// Host stand-in (stubs/): describes an element for a place it is shown in; the stand-in knows the
// usage view's type column (UsageViewTypeLocation), and gives "" elsewhere.
package com.intellij.psi;

import com.intellij.usageView.UsageViewTypeLocation;
import com.intellij.usageView.UsageViewUtil;
import org.jetbrains.annotations.NotNull;

public final class ElementDescriptionUtil {
  private ElementDescriptionUtil() {}

  @NotNull public static String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location) {
    return location == UsageViewTypeLocation.INSTANCE ? UsageViewUtil.getType(element) : "";
  }
}
