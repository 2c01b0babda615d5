package com.selradex.sdk.combobox;

import com.selradex.sdk.GoSdk;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.ui.ComboBox;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultComboBoxModel;

/**
 * Chooses one of the known Go SDKs; an SDK added here joins the known ones.
 */
public class GoSdkChooserCombo extends ComboBox<GoSdk> {
  /**
   * Checks an SDK before it is added.
   */
  public interface Validator {
    @NotNull
    ValidationResult validate(@NotNull GoSdk sdk);
  }

  private final Validator myValidator = sdk -> sdk.isValid()
                                               ? ValidationResult.OK
                                               : new ValidationResult("The Go SDK at " + sdk.getHomePath() + " has no sources (src)");

  public GoSdkChooserCombo() {
    super(new DefaultComboBoxModel<>(GoSdkList.getInstance().getSdks().toArray(new GoSdk[0])), 300);
  }

  /**
   * The selected SDK, GoSdk.NULL when none is.
   */
  @NotNull
  public GoSdk getSdk() {
    Object selected = getSelectedItem();
    return selected instanceof GoSdk ? (GoSdk)selected : GoSdk.NULL;
  }

  @NotNull
  public Validator getValidator() {
    return myValidator;
  }

  public void addSdk(@NotNull GoSdk sdk, boolean select) {
    GoSdkList.getInstance().addSdk(sdk);
    if (((DefaultComboBoxModel<GoSdk>)getModel()).getIndexOf(sdk) < 0) addItem(sdk);
    if (select) setSelectedItem(sdk);
  }
}
