// Host stand-in (stubs/): the host's refactoring messages.
package com.intellij.refactoring;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;

public final class RefactoringBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "cancel.button", "Cancel",
    "continue.button", "Continue",
    "cannot.perform.refactoring", "Cannot perform refactoring.",
    "inline.command", "Inline {0}",
    "inline.variable.title", "Inline Variable",
    "retry.command", "Retry",
    "selected.block.should.represent.a.set.of.statements.or.an.expression",
    "The selected block should be a set of statements or an expression",
    "variable.has.no.dominating.definition", "No single definition of the variable reaches all its uses");

  private RefactoringBundle() {}

  @NotNull public static String message(@NotNull String key, Object @NotNull ... params) {
    String pattern = MESSAGES.get(key);
    // Only the eight keys above are known, and any other key throws MissingResourceException; the
    // platform's bundle reads its many messages from a properties file.
    if (pattern == null) throw new MissingResourceException("No refactoring message " + key, RefactoringBundle.class.getName(), key);
    return MessageFormat.format(pattern, params);
  }

  /** "Cannot perform refactoring." followed by the reason. */
  @NotNull public static String getCannotRefactorMessage(@Nullable String message) {
    String prefix = message("cannot.perform.refactoring");
    return message == null ? prefix : prefix + "\n" + message;
  }
}
