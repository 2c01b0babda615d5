// Host stand-in (stubs/): usage view helpers.
package com.intellij.usageView;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.lang.findUsages.LanguageFindUsages;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public class UsageViewUtil {
  /** The kind of the element ("function", "variable", …), as its language's FindUsagesProvider names it; "" without one. */
  @NotNull public static String getType(@NotNull PsiElement element) {
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(element.getLanguage());
    return provider != null ? provider.getType(element) : "";
  }

  /** Tells of usages in comments, strings and other text, which a refactoring does not change; true if there are any. */
  public static boolean reportNonRegularUsages(UsageInfo @NotNull [] usages, @NotNull Project project) {
    long count = Arrays.stream(usages).filter(usage -> usage.isNonCodeUsage).count();
    if (count > 0) System.out.println("[Usages] " + count + " occurrence(s) found in comments, strings and non-code text");
    return count > 0;
  }
}
