// Host stand-in (stubs/): the answers dialogs take when no person answers them.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The preset-answer mechanism. A test or the launcher queues answers with {@link #preset}; each dialog
 * that opens takes the next one, in the order the dialogs open:
 * <ul>
 *   <li>an Integer for a choice, counted from 0 = the first button: Messages gives it back as
 *   {@code Messages.YES/OK} (0), {@code NO} (1), {@code CANCEL} (2); a DialogWrapper takes 0 as OK and 1 as
 *   Cancel ({@code OK_EXIT_CODE}, {@code CANCEL_EXIT_CODE}); a chooser of several targets takes the index;</li>
 *   <li>a String for a text: the path a file chooser returns, the new name a rename asks for, the text typed into a
 *   DialogWrapper (see its show()).</li>
 * </ul>
 * With nothing queued a dialog takes its first choice (Yes/OK, the preselected file or target, the text
 * it starts with), or, in an interactive run (the application is not headless and there is a display),
 * asks the person. A queued answer of the wrong kind is an error of the caller.
 */
public final class PresetAnswers {
  private static final Deque<Object> ourAnswers = new ArrayDeque<>();

  private PresetAnswers() {}

  public static synchronized void preset(@NotNull Object... answers) {
    for (Object answer : answers) ourAnswers.add(answer);
  }

  public static synchronized void clear() { ourAnswers.clear(); }

  /** Whether the next dialog should ask a person: nothing is queued and the run is interactive. */
  public static synchronized boolean isInteractive() {
    return ourAnswers.isEmpty() && !GraphicsEnvironment.isHeadless() && !ApplicationManager.getApplication().isHeadlessEnvironment();
  }

  /** The next queued answer, or the given first choice when none is queued. */
  public static synchronized <T> T next(@NotNull Class<T> kind, T firstChoice) {
    Object answer = ourAnswers.poll();
    if (answer == null) return firstChoice;
    if (!kind.isInstance(answer)) throw new IllegalStateException("Preset answer " + answer + " does not fit a dialog asking for a " + kind.getSimpleName());
    return kind.cast(answer);
  }

  /** The next queued answer if it is a text, else null (a choice stays queued). */
  public static synchronized String nextText() {
    return ourAnswers.peek() instanceof String ? (String)ourAnswers.poll() : null;
  }

  /**
   * The index of the text chosen, or -1 when the person cancels: in an interactive run the person is
   * asked (the preselected text offered first), else it is the next queued index, the preselected one
   * when none is queued, printed as "[title] text | text -> chosen text".
   */
  public static int choose(@Nullable Component parent, @NotNull String title, @NotNull String[] texts, int preselected) {
    if (isInteractive()) {
      Object chosen = JOptionPane.showInputDialog(parent, title, title, JOptionPane.PLAIN_MESSAGE, null, texts, texts[preselected]);
      return chosen == null ? -1 : List.of(texts).indexOf(chosen);
    }
    int index = next(Integer.class, preselected);
    if (index < 0 || index >= texts.length) throw new IllegalStateException("Preset answer " + index + " is no choice of \"" + title + "\"");
    System.out.println("[" + title + "] " + String.join(" | ", texts) + " -> " + texts[index]);
    return index;
  }
}
