/*
 * Builds the find-usages dialog of a method from the handler's options. Only when the method
 * overrides a base does it add a checkbox, whose state is written back into the options when they
 * are calculated.
 */
package com.selradex.usages;

import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The find-usages dialog of a method; for one that implements interface methods it offers to search
 * the usages of those too.
 */
public class GoMethodFindUsagesDialog extends AbstractFindUsagesDialog {
  private final boolean myOverridesBase;
  /**
   * Stays null when no checkbox was added.
   */
  private JCheckBox myFindBaseMethods;

  public GoMethodFindUsagesDialog(@NotNull PsiElement element, boolean overridesBase, boolean toShowInNewTab, boolean mustOpenInNewTab,
                                  boolean isSingleFile, @NotNull GoMethodFindUsagesHandler handler) {
    // The options come from the handler without a data context.
    super(element.getProject(), handler.getFindUsagesOptions(null), toShowInNewTab, mustOpenInNewTab, isSingleFile);
    myOverridesBase = overridesBase;
  }

  @Override
  protected void addUsagesOptions(@NotNull JPanel panel) {
    super.addUsagesOptions(panel);
    if (!myOverridesBase) return;
    myFindBaseMethods = new JCheckBox("Usages of the implemented interface methods",
                                      ((GoMethodFindUsagesOptions)getFindUsagesOptions()).findBaseMethods);
    panel.add(myFindBaseMethods);
  }

  @Override
  public void calculateFindUsagesOptions(@NotNull FindUsagesOptions options) {
    super.calculateFindUsagesOptions(options);
    // The null check covers dialogs without the checkbox; the cast requires the options to be
    // GoMethodFindUsagesOptions.
    if (myFindBaseMethods != null) ((GoMethodFindUsagesOptions)options).findBaseMethods = myFindBaseMethods.isSelected();
  }
}
