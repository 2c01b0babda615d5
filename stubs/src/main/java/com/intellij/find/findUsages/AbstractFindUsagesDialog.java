// Host stand-in (stubs/): the dialog that sets the options of a find-usages run. Subclasses add their
// options in addUsagesOptions and read them back in calculateFindUsagesOptions, which OK applies.
package com.intellij.find.findUsages;

import com.intellij.find.FindBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractFindUsagesDialog extends DialogWrapper {
  private final FindUsagesOptions myFindUsagesOptions;
  private JCheckBox myUsages;

  /** Where the results are shown (tabs, single file) is the IDE's usage view, which the stand-in prints instead. */
  protected AbstractFindUsagesDialog(@NotNull Project project, @NotNull FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                     boolean mustOpenInNewTab, boolean isSingleFile) {
    super(project, true);
    myFindUsagesOptions = findUsagesOptions;
    setTitle(FindBundle.message("find.usages.dialog.title"));
  }

  @NotNull public FindUsagesOptions getFindUsagesOptions() { return myFindUsagesOptions; }

  @Override protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    addUsagesOptions(panel);
    return panel;
  }

  protected void addUsagesOptions(@NotNull JPanel panel) {
    myUsages = new JCheckBox("Usages", myFindUsagesOptions.isUsages);
    panel.add(myUsages);
  }

  public void calculateFindUsagesOptions(@NotNull FindUsagesOptions options) {
    if (myUsages != null) options.isUsages = myUsages.isSelected();
  }

  @Override protected void doOKAction() {
    calculateFindUsagesOptions(myFindUsagesOptions);
    super.doOKAction();
  }
}
