// Host stand-in (stubs/): an immutable completion item: lookup strings, object, icon, renderer and
// insert handler; each with... call returns a copy that keeps the user data.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;
  private final Set<String> myAllLookupStrings;
  private Icon myIcon;
  private InsertHandler<LookupElement> myInsertHandler;
  private LookupElementRenderer<LookupElement> myRenderer;

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object, @NotNull Set<String> allLookupStrings) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = Collections.unmodifiableSet(allLookupStrings);
  }

  @NotNull public static LookupElementBuilder create(@NotNull String lookupString) { return create(lookupString, lookupString); }

  @NotNull public static LookupElementBuilder create(@NotNull Object object, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, object, Collections.singleton(lookupString));
  }

  /** Headless PSI is kept as it is; the element itself stands for its pointer. */
  @NotNull public static LookupElementBuilder createWithSmartPointer(@NotNull String lookupString, @NotNull PsiElement element) {
    return create(element, lookupString);
  }

  private LookupElementBuilder copy(@NotNull Set<String> allLookupStrings) {
    LookupElementBuilder result = new LookupElementBuilder(myLookupString, myObject, allLookupStrings);
    result.myIcon = myIcon;
    result.myInsertHandler = myInsertHandler;
    result.myRenderer = myRenderer;
    copyUserDataTo(result);
    return result;
  }

  @NotNull public LookupElementBuilder withIcon(@Nullable Icon icon) {
    LookupElementBuilder result = copy(myAllLookupStrings);
    result.myIcon = icon;
    return result;
  }

  @SuppressWarnings("unchecked")
  @NotNull public LookupElementBuilder withInsertHandler(@Nullable InsertHandler<? extends LookupElement> handler) {
    LookupElementBuilder result = copy(myAllLookupStrings);
    result.myInsertHandler = (InsertHandler<LookupElement>)handler;
    return result;
  }

  @NotNull public LookupElementBuilder withRenderer(@Nullable LookupElementRenderer<LookupElement> renderer) {
    LookupElementBuilder result = copy(myAllLookupStrings);
    result.myRenderer = renderer;
    return result;
  }

  @NotNull public LookupElementBuilder withLookupString(@NotNull String lookupString) {
    return withLookupStrings(Collections.singleton(lookupString));
  }

  @NotNull public LookupElementBuilder withLookupStrings(@NotNull Collection<String> lookupStrings) {
    Set<String> strings = new LinkedHashSet<>(myAllLookupStrings);
    strings.addAll(lookupStrings);
    return copy(strings);
  }

  @NotNull @Override public String getLookupString() { return myLookupString; }
  @NotNull @Override public Set<String> getAllLookupStrings() { return myAllLookupStrings; }
  @NotNull public Object getObject() { return myObject; }
  @Override public PsiElement getPsiElement() { return myObject instanceof PsiElement ? (PsiElement)myObject : null; }
  @Override public boolean isValid() { return !(myObject instanceof PsiElement) || ((PsiElement)myObject).isValid(); }
  @Nullable public InsertHandler<LookupElement> getInsertHandler() { return myInsertHandler; }
  @Nullable public LookupElementRenderer<LookupElement> getRenderer() { return myRenderer; }

  @Override public void handleInsert(@NotNull InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }

  @Override public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(myLookupString);
    presentation.setIcon(myIcon);
    if (myRenderer != null) myRenderer.renderElement(this, presentation);
  }
}
