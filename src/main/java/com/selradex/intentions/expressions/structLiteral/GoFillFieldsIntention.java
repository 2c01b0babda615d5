/*
 * Configures the shared fill-fields intention so the user selects which fields of a struct literal
 * to fill, without recursion into nested values.
 */
package com.selradex.intentions.expressions.structLiteral;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoFillFieldsIntention extends GoFillFieldsIntentionBase {
  public static final String NAME = "Fill fields...";

  /**
   * The only option differing from the plain fill-all intention is field selection, which is on
   * here. The literal is still made multiline, and an empty literal still qualifies.
   */
  private static final GoFillStructOptions OPTIONS = new GoFillStructOptions.Builder()
      .setAvailableOnEmptyLiteral(true)
      .setAvailableWhenAllFieldsFilled(false)
      .setEnforceMultiline(true)
      .setRecursiveMode(false)
      .setRemoveKeys(false)
      .setInteractive(true)
      .setSelectFields(true)
      .getOptions();

  public GoFillFieldsIntention() {
    super(OPTIONS);

    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return NAME;
  }
}
