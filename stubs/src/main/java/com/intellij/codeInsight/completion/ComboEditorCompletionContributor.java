// Host stand-in (stubs/): completion in the text field of an editable combo box; the field's
// document names how its items are made.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ComboEditorCompletionContributor {
  public static final Key<LookupElementProvider> PROVIDER_KEY = Key.create("ComboEditorCompletionContributor.LookupElementProvider");

  /** Makes the completion item for one combo box entry. */
  @FunctionalInterface
  public interface LookupElementProvider {
    LookupElementProvider DEFAULT = LookupElementBuilder::create;

    @NotNull LookupElementBuilder createLookupElement(@NotNull String text);
  }

  public static void installLookupElementProvider(@NotNull Document document, @NotNull LookupElementProvider provider) {
    document.putUserData(PROVIDER_KEY, provider);
  }
}
