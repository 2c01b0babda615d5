// Host stand-in (stubs/): a completion item that wraps another and passes everything on to it.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;

  protected LookupElementDecorator(@NotNull T delegate) { myDelegate = delegate; }

  @NotNull public T getDelegate() { return myDelegate; }

  @NotNull @Override public String getLookupString() { return myDelegate.getLookupString(); }
  @NotNull @Override public Set<String> getAllLookupStrings() { return myDelegate.getAllLookupStrings(); }
  @Override public PsiElement getPsiElement() { return myDelegate.getPsiElement(); }
  @Override public boolean isValid() { return myDelegate.isValid(); }
  @Override public void renderElement(@NotNull LookupElementPresentation presentation) { myDelegate.renderElement(presentation); }
  @Override public void handleInsert(@NotNull InsertionContext context) { myDelegate.handleInsert(context); }
  @Override public boolean isWorthShowingInAutoPopup() { return myDelegate.isWorthShowingInAutoPopup(); }

  /** Own data first, then the wrapped item's. */
  @Override public <V> V getUserData(@NotNull Key<V> key) {
    V value = super.getUserData(key);
    return value != null ? value : myDelegate.getUserData(key);
  }
}
