// Host stand-in (stubs/): an item of a completion list: its lookup strings, how it is shown and what
// choosing it inserts; it carries user data.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LookupElement implements UserDataHolder {
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  @NotNull public abstract String getLookupString();

  @NotNull public Set<String> getAllLookupStrings() { return Collections.singleton(getLookupString()); }

  @Nullable public PsiElement getPsiElement() { return null; }

  public boolean isValid() { return true; }

  /** Fills the presentation; the default shows the lookup string. */
  public void renderElement(@NotNull LookupElementPresentation presentation) { presentation.setItemText(getLookupString()); }

  /** Called after the lookup string was inserted; the default does nothing. */
  public void handleInsert(@NotNull InsertionContext context) {}

  public boolean isWorthShowingInAutoPopup() { return true; }

  @SuppressWarnings("unchecked")
  @Override public <T> T getUserData(@NotNull Key<T> key) { return (T)myUserData.get(key); }

  @Override public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    if (value == null) myUserData.remove(key); else myUserData.put(key, value);
  }

  protected void copyUserDataTo(@NotNull LookupElement other) { other.myUserData.putAll(myUserData); }

  @Override public String toString() { return getLookupString(); }
}
