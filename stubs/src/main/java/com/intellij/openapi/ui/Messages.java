// Host stand-in (stubs/): message boxes. Without a person to ask they print the message with the
// answer taken, which comes from PresetAnswers (Yes/OK unless preset).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  /** Marks an int that is YES, NO or CANCEL. */
  @Retention(RetentionPolicy.SOURCE)
  public @interface YesNoCancelResult {}

  @NotNull public static Icon getQuestionIcon() { return icon("OptionPane.questionIcon"); }
  @NotNull public static Icon getWarningIcon() { return icon("OptionPane.warningIcon"); }

  public static void showErrorDialog(@Nullable Component parent, String message, String title) {
    show(parent, message, title, icon("OptionPane.errorIcon"), "OK");
  }

  @YesNoCancelResult
  public static int showYesNoCancelDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
    return show(null, message, title, icon, "Yes", "No", "Cancel");
  }

  /** YES or NO; closing the box counts as NO. */
  public static int showYesNoDialog(@Nullable Project project, String message, String title, String yesText, String noText, @Nullable Icon icon) {
    return show(null, message, title, icon, yesText, noText);
  }

  /** The index of the option taken; closing the box takes the last one. */
  private static int show(@Nullable Component parent, String message, String title, @Nullable Icon icon, String... options) {
    int answer;
    if (PresetAnswers.isInteractive()) {
      answer = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon, options, options[0]);
      if (answer < 0) answer = options.length - 1;
    }
    else {
      answer = PresetAnswers.next(Integer.class, 0);
      if (answer < 0 || answer >= options.length) throw new IllegalStateException("Preset answer " + answer + " is no option of \"" + title + "\"");
      System.out.println("[" + title + "] " + message + " -> " + options[answer]);
    }
    return answer;
  }

  @NotNull private static Icon icon(String key) {
    Icon icon = UIManager.getIcon(key);
    return icon != null ? icon : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  /**
   * The text typed, or null when cancelled or when the validator refuses it (said so in print); without
   * a person to ask it is the text preset in PresetAnswers, else the initial value.
   */
  @Nullable
  public static String showInputDialog(@Nullable Project project, String message, String title, @Nullable Icon icon, @Nullable String initialValue,
                                       @Nullable InputValidator validator) {
    String text;
    if (PresetAnswers.isInteractive()) {
      text = (String)JOptionPane.showInputDialog(null, message, title, JOptionPane.PLAIN_MESSAGE, icon, null, initialValue);
    }
    else {
      text = PresetAnswers.next(String.class, initialValue);
      System.out.println("[" + title + "] " + message + " " + text);
    }
    if (text == null || validator == null || validator.canClose(text)) return text;
    System.out.println("[" + title + "] not accepted: " + text);
    return null;
  }
}
