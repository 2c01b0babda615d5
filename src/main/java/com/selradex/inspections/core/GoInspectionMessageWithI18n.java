package com.selradex.inspections.core;

import com.selradex.i18n.GoBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * A message whose text comes from GoBundle. The formatted text becomes the template with its
 * percent signs doubled, so String.format gives it back unchanged; arguments appended later still
 * use printf placeholders.
 */
public class GoInspectionMessageWithI18n extends GoInspectionMessage {
  private GoInspectionMessageWithI18n(@NotNull GoInspectionMessage message) {
    super(message);
  }

  @NotNull
  public static GoInspectionMessage message(@NotNull @PropertyKey(resourceBundle = GoBundle.BUNDLE) String key,
                                            @NotNull Object... params) {
    return new GoInspectionMessageWithI18n(GoInspectionMessage.message(GoBundle.message(key, params).replace("%", "%%")));
  }
}
