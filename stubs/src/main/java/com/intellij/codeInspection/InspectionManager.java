// Host stand-in (stubs/): makes problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Makes descriptors from the elements, range, text, highlight type and fixes; this stub ignores
 * onTheFly, which IntelliJ passes to the descriptor.
 */
public class InspectionManager {
  private final Project myProject;

  public InspectionManager(@NotNull Project project) { myProject = project; }

  @NotNull public static InspectionManager getInstance(@NotNull Project project) { return project.getService(InspectionManager.class); }

  @NotNull public Project getProject() { return myProject; }

  @NotNull public ProblemDescriptor createProblemDescriptor(@NotNull PsiElement element, TextRange rangeInElement, @NotNull String description,
                                                            @NotNull ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(element, element, description, fixes, highlightType, rangeInElement);
  }

  @NotNull public ProblemDescriptor createProblemDescriptor(@NotNull PsiElement start, @NotNull PsiElement end, @NotNull String description,
                                                            @NotNull ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(start, end, description, fixes, highlightType, null);
  }
}
