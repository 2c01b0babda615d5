// Host stand-in (stubs/): tells the diff which ranges of a language's text to ignore (e.g. formatting).
package com.intellij.diff.lang;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class LangDiffIgnoredRangeProvider {
  /** The name of the ignore mode, as the diff offers it. */
  @NotNull public abstract String getDescription();

  protected abstract boolean accepts(@NotNull Project project, @NotNull Language language);

  @NotNull protected abstract List<TextRange> computeIgnoredRanges(@NotNull Project project, @NotNull CharSequence text, @NotNull Language language);

  /** The ranges to ignore in a text of the language, none when the provider does not take it. */
  @NotNull public List<TextRange> getIgnoredRanges(@NotNull Project project, @NotNull CharSequence text, @Nullable Language language) {
    return language != null && accepts(project, language) ? computeIgnoredRanges(project, text, language) : Collections.emptyList();
  }
}
