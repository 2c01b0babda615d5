package com.selradex.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The plug-in's message bundle, messages/GoBundle.properties on the class path. Every text goes
 * through MessageFormat, so {0}, {1} stand for the parameters and '' writes one quote.
 */
public final class GoBundle {
  @NonNls public static final String BUNDLE = "messages.GoBundle";

  private GoBundle() {
  }

  /**
   * Throws MissingResourceException for a key the bundle lacks.
   */
  @Nls
  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }
}
