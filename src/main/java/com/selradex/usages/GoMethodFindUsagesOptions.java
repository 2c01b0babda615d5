package com.selradex.usages;

import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * The options of finding the usages of a method: also those of the interface methods it implements.
 */
public class GoMethodFindUsagesOptions extends FindUsagesOptions {
  public boolean findBaseMethods;

  public GoMethodFindUsagesOptions(@NotNull Project project, boolean findBaseMethods) {
    super(project);
    this.findBaseMethods = findBaseMethods;
  }
}
