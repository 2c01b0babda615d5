/*
 * Configures the shared fill-fields intention to fill every field of a struct literal, recursing
 * into nested values, without asking which fields to fill.
 */
package com.selradex.intentions.expressions.structLiteral;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoFillAllFieldsRecursivelyIntention extends GoFillFieldsIntentionBase {
  public static final String NAME = "Fill all fields recursively";

  /**
   * Matches the plain fill-all options except that recursive mode is on. Keys are kept, the output
   * is multiline, and the intention is hidden when every field is already filled.
   */
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
      .setAvailableOnEmptyLiteral(true)
      .setAvailableWhenAllFieldsFilled(false)
      .setEnforceMultiline(true)
      .setRecursiveMode(true)
      .setRemoveKeys(false)
      .setInteractive(true)
      .setSelectFields(false)
      .getOptions();

  public GoFillAllFieldsRecursivelyIntention() {
    super(OPTIONS);

    setText(NAME);
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    return NAME;
  }
}
