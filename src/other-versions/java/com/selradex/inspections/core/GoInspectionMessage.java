/*
 * Defines an inspection message as a non-localized template string plus a text form.
 */
package com.selradex.inspections.core;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface GoInspectionMessage {
  @NotNull
  @NonNls
  String getTemplate();

  @Override
  String toString();
}
