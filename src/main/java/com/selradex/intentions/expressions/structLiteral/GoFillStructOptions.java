/*
 * Holds seven boolean flags, each false until its Builder setter is called with true. The nested
 * Builder writes straight into the one instance it creates, and the getters read it back. Since
 * getOptions returns that same instance, setter calls made after it still change the options
 * already handed out.
 */
package com.selradex.intentions.expressions.structLiteral;

/**
 * How a fill-fields intention behaves: where it is offered and how it writes the fields.
 */
public class GoFillStructOptions {
  /**
   * Each flag starts false because the only constructor leaves every field at its default, so a
   * Builder with no setter calls yields all-false options.
   */
  private boolean myAvailableOnEmptyLiteral;
  private boolean myAvailableWhenAllFieldsFilled;
  private boolean myEnforceMultiline;
  private boolean myRecursiveMode;
  private boolean myRemoveKeys;
  private boolean myInteractive;
  private boolean mySelectFields;

  private GoFillStructOptions() {
  }

  public boolean isAvailableOnEmptyLiteral() {
    return myAvailableOnEmptyLiteral;
  }

  public boolean isAvailableWhenAllFieldsFilled() {
    return myAvailableWhenAllFieldsFilled;
  }

  public boolean isEnforceMultiline() {
    return myEnforceMultiline;
  }

  public boolean isRecursiveMode() {
    return myRecursiveMode;
  }

  public boolean isRemoveKeys() {
    return myRemoveKeys;
  }

  public boolean isInteractive() {
    return myInteractive;
  }

  public boolean isSelectFields() {
    return mySelectFields;
  }

  public static class Builder {
    /**
     * Created once per Builder; every setter writes into it and returns the Builder, so calls can
     * be chained as in new Builder().setRemoveKeys(true).setInteractive(true).
     */
    private final GoFillStructOptions myOptions = new GoFillStructOptions();

    public Builder setAvailableOnEmptyLiteral(boolean value) {
      myOptions.myAvailableOnEmptyLiteral = value;
      return this;
    }

    public Builder setAvailableWhenAllFieldsFilled(boolean value) {
      myOptions.myAvailableWhenAllFieldsFilled = value;
      return this;
    }

    public Builder setEnforceMultiline(boolean value) {
      myOptions.myEnforceMultiline = value;
      return this;
    }

    public Builder setRecursiveMode(boolean value) {
      myOptions.myRecursiveMode = value;
      return this;
    }

    public Builder setRemoveKeys(boolean value) {
      myOptions.myRemoveKeys = value;
      return this;
    }

    public Builder setInteractive(boolean value) {
      myOptions.myInteractive = value;
      return this;
    }

    public Builder setSelectFields(boolean value) {
      myOptions.mySelectFields = value;
      return this;
    }

    /**
     * Returns the shared instance, not a copy.
     */
    public GoFillStructOptions getOptions() {
      return myOptions;
    }
  }
}
