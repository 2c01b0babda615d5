// Host stand-in (stubs/): collects the problems an inspection finds in one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects descriptors in registration order, each made by the manager with the holder's onTheFly
 * flag; the range-only overload uses GENERIC_ERROR_OR_WARNING, a reference's problem covers its
 * range in its element, and getResults hands out the live list.
 */
public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(@NotNull InspectionManager manager, @NotNull PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(@NotNull ProblemDescriptor problem) { myProblems.add(problem); }

  public void registerProblem(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, (TextRange)null, description, highlightType, myOnTheFly, fixes));
  }

  public void registerProblem(@NotNull PsiElement element, TextRange rangeInElement, @NotNull String description, LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, rangeInElement, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, myOnTheFly, fixes));
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                              TextRange rangeInElement, LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, rangeInElement, description, highlightType, myOnTheFly, fixes));
  }

  public void registerProblem(@NotNull PsiReference reference, @NotNull String description, @NotNull ProblemHighlightType highlightType) {
    registerProblem(reference.getElement(), description, highlightType, reference.getRangeInElement());
  }

  @NotNull public List<ProblemDescriptor> getResults() { return myProblems; }
  @NotNull public PsiFile getFile() { return myFile; }
  @NotNull public InspectionManager getManager() { return myManager; }
  @NotNull public Project getProject() { return myManager.getProject(); }
  public boolean isOnTheFly() { return myOnTheFly; }
}
