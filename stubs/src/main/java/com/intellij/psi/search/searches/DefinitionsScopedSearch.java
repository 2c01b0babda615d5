// Host stand-in (stubs/): the parameters of a search for the definitions (implementations) of an element.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;

public final class DefinitionsScopedSearch {
  private DefinitionsScopedSearch() {}

  public static class SearchParameters {
    private final PsiElement myElement;
    private final SearchScope myScope;
    private final boolean myCheckDeep;

    /** A deep search in the element's use scope. */
    public SearchParameters(@NotNull PsiElement element) { this(element, element.getUseScope(), true); }

    public SearchParameters(@NotNull PsiElement element, @NotNull SearchScope scope, boolean checkDeep) {
      myElement = element;
      myScope = scope;
      myCheckDeep = checkDeep;
    }

    @NotNull public PsiElement getElement() { return myElement; }
    @NotNull public Project getProject() { return myElement.getProject(); }
    @NotNull public SearchScope getScope() { return myScope; }
    public boolean isCheckDeep() { return myCheckDeep; }
  }
}
