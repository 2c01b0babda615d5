// Host stand-in (stubs/): the parameters of a search for the definitions (implementations) of an element.
package com.intellij.psi.search.searches;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;

public final class DefinitionsScopedSearch {
  private DefinitionsScopedSearch() {}

  /** The definitions the searches registered in plugin.xml (definitionsScopedSearch) find in a deep search. */
  @NotNull public static Query<PsiElement> search(@NotNull PsiElement element) {
    SearchParameters parameters = new SearchParameters(element);
    return processor -> {
      for (QueryExecutor<PsiElement, SearchParameters> search : PluginManagerCore.<QueryExecutor<PsiElement, SearchParameters>>getExtensions(
        "com.intellij.definitionsScopedSearch")) {
        if (!search.execute(parameters, processor)) return false;
      }
      return true;
    };
  }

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
