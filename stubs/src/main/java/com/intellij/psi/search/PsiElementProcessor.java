// Host stand-in (stubs/): a processor of PSI elements, and the ones that collect them.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;

@FunctionalInterface
public interface PsiElementProcessor<T extends PsiElement> {
  /** False stops the walk. */
  boolean execute(@NotNull T element);

  class CollectElements<T extends PsiElement> implements PsiElementProcessor<T> {
    private final Collection<T> myCollection;

    public CollectElements() { this(new ArrayList<>()); }

    public CollectElements(@NotNull Collection<T> collection) { myCollection = collection; }

    @NotNull public Collection<T> getCollection() { return myCollection; }

    @Override public boolean execute(@NotNull T element) {
      myCollection.add(element);
      return true;
    }
  }

  /** Stops once the collection holds the limit. */
  class CollectElementsWithLimit<T extends PsiElement> extends CollectElements<T> {
    private final int myLimit;

    public CollectElementsWithLimit(int limit, @NotNull Collection<T> collection) {
      super(collection);
      myLimit = limit;
    }

    @Override public boolean execute(@NotNull T element) {
      return getCollection().size() < myLimit && super.execute(element) && getCollection().size() < myLimit;
    }
  }
}
