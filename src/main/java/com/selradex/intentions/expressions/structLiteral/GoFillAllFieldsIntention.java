/*
 * Configures the shared fill-fields intention to fill every field of a struct literal at one level
 * only, without asking which fields to fill and always as a multiline literal.
 */
package com.selradex.intentions.expressions.structLiteral;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoFillAllFieldsIntention extends GoFillFieldsIntentionBase {
  public static final String NAME = "Fill all fields";

  /**
   * Compared with the recursive and selecting variants, only recursive mode and field selection
   * differ; here both are off, and the intention is not offered once all fields are filled.
   */
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
      .setAvailableOnEmptyLiteral(true)
      .setAvailableWhenAllFieldsFilled(false)
      .setEnforceMultiline(true)
      .setRecursiveMode(false)
      .setRemoveKeys(false)
      .setInteractive(true)
      .setSelectFields(false)
      .getOptions();

  public GoFillAllFieldsIntention() {
    super(OPTIONS);

    setText(NAME);
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    return NAME;
  }
}
