// Host stand-in (stubs/): lets the user choose what to refactor (an expression, a target). Without a
// person to ask, the choice is the index preset in PresetAnswers, else the preselected one.
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() {}

  public static <T extends PsiElement> void showChooser(@NotNull Editor editor, @NotNull List<T> expressions, @NotNull Pass<T> callback,
                                                        @NotNull Function<T, String> renderer) {
    choose("Expressions", expressions, renderer, 0, callback);
  }

  public static <T extends IntroduceTarget> void showIntroduceTargetChooser(@NotNull Editor editor, @NotNull List<T> targets,
                                                                            @NotNull Pass<T> callback, @NotNull String title, int selection) {
    choose(title, targets, IntroduceTarget::render, selection, callback);
  }

  /** A selection outside the list (e.g. -1, none) preselects the first item. */
  private static <T> void choose(String title, List<T> items, Function<T, String> renderer, int selection, Pass<T> callback) {
    if (items.isEmpty()) return;
    if (selection < 0 || selection >= items.size()) selection = 0;
    String[] texts = items.stream().map(renderer::fun).toArray(String[]::new);
    int index = PresetAnswers.choose(null, title, texts, selection);
    if (index < 0) return;
    callback.pass(items.get(index));
  }
}
