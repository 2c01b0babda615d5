/*
 * Feeds a navigation popup from a background definitions search. The constructor puts the targets
 * already known into the list. run() executes the wrapped query executor with the stored
 * parameters, maps each result to a PSI element and adds it through updateComponent. getTitle()
 * rebuilds the title from the current element count. The renderer's comparator, handed to the base
 * class, sets the list order.
 */
package com.selradex.go;

import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * Fills a list of navigation targets after it opened with the first ones found: runs the search to
 * its end, adding each target once in the renderer's order; the title counts the targets found.
 */
class GoListBackgroundUpdaterTask<T, D extends PsiElement> extends BackgroundUpdaterTask {
  @NotNull private final DefinitionsScopedSearch.SearchParameters myParameters;
  @NotNull private final Function<? super Integer, String> myCreateTitle;
  @NotNull private final QueryExecutorBase<T, ? super DefinitionsScopedSearch.SearchParameters> mySearch;
  @NotNull private final Function<? super T, D> myGetElement;

  GoListBackgroundUpdaterTask(@NotNull DefinitionsScopedSearch.SearchParameters parameters,
                              @NotNull String title,
                              @NotNull Function<? super Integer, String> createTitle,
                              @NotNull QueryExecutorBase<T, ? super DefinitionsScopedSearch.SearchParameters> search,
                              @NotNull PsiElementListCellRenderer<PsiElement> renderer,
                              @NotNull Function<? super T, D> getElement,
                              @NotNull Collection<D> shown) {
    super(parameters.getProject(), title, renderer.getComparator());
    myParameters = parameters;
    myCreateTitle = createTitle;
    mySearch = search;
    myGetElement = getElement;
    // Seeding here puts the known targets in the list before run() starts the search.
    shown.forEach(this::updateComponent);
  }

  @Override
  public void run() {
    mySearch.execute(myParameters, t -> {
      D element = myGetElement.fun(t);
      // A result that maps to no element is skipped and the search goes on. Otherwise
      // updateComponent's answer decides, so a false from it stops the search.
      return element == null || updateComponent(element);
    });
  }

  @NotNull
  @Override
  public String getTitle() {
    // Counts the elements in the list at the moment of the call, so the title grows as run() adds
    // targets.
    return myCreateTitle.fun(getElements().size());
  }
}
