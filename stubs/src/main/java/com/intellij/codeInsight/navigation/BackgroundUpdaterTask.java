// Host stand-in (stubs/): finds more targets for a navigation list after it opened. Headless the
// list is printed once, so the navigator runs the task to its end first.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class BackgroundUpdaterTask {
  private final Project myProject;
  private final String myTitle;
  private final Comparator<PsiElement> myComparator;
  private final List<PsiElement> myElements = new ArrayList<>();

  protected BackgroundUpdaterTask(@Nullable Project project, @NotNull String title) { this(project, title, null); }

  /** The targets are kept in the comparator's order, when one is given. */
  protected BackgroundUpdaterTask(@Nullable Project project, @NotNull String title, @Nullable Comparator<PsiElement> comparator) {
    myProject = project;
    myTitle = title;
    myComparator = comparator;
  }

  /** Looks for the targets, handing each to updateComponent. */
  public abstract void run();

  /** Adds a target found; returns false when the search should stop. */
  public boolean updateComponent(@NotNull PsiElement element) {
    if (!myElements.contains(element)) myElements.add(element);
    if (myComparator != null) myElements.sort(myComparator);
    return true;
  }

  @NotNull public List<PsiElement> getElements() { return myElements; }
  @Nullable public Project getProject() { return myProject; }
  @NotNull public String getTitle() { return myTitle; }
}
