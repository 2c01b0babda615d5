// Host stand-in (stubs/): a set of places to search.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public abstract boolean contains(VirtualFile file);

  @NotNull public SearchScope union(@NotNull SearchScope scope) {
    if (this instanceof GlobalSearchScope && scope instanceof GlobalSearchScope) {
      return ((GlobalSearchScope)this).uniteWith((GlobalSearchScope)scope);
    }
    SearchScope self = this;
    return new SearchScope() {
      @Override public boolean contains(VirtualFile file) { return self.contains(file) || scope.contains(file); }
    };
  }
}
