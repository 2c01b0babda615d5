// Host stand-in (stubs/): a popup that lists items and hands the one chosen to a callback. Without a
// person to ask, the choice is the index preset in PresetAnswers, else the first item.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.PresetAnswers;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PopupChooserBuilder<T> {
  private final List<T> myItems;
  private String myTitle = "";
  private Consumer<? super T> myCallback = item -> {};

  PopupChooserBuilder(@NotNull List<? extends T> items) { myItems = new ArrayList<>(items); }

  @NotNull public PopupChooserBuilder<T> setTitle(@NotNull String title) {
    myTitle = title;
    return this;
  }

  @NotNull public PopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback) {
    myCallback = callback;
    return this;
  }

  @NotNull public JBPopup createPopup() {
    return editor -> {
      if (myItems.isEmpty()) return;
      String[] texts = myItems.stream().map(String::valueOf).toArray(String[]::new);
      int index = PresetAnswers.choose(editor.getComponent(), myTitle, texts, 0);
      if (index < 0) return;
      myCallback.accept(myItems.get(index));
    };
  }
}
