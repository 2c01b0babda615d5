/*
 * Builds a vertical panel of three rows bound to DlvSettings: a checkbox for rebuilding transitive
 * packages, and two number spinners for the stack trace depth and the goroutine limit. The
 * platform's settings page drives the panel through reset, isModified and apply. These copy the
 * same three fields between the widgets and the settings object, in one direction or the other.
 */
package com.selradex.dlv;

import com.intellij.openapi.options.ConfigurableUi;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import java.awt.FlowLayout;

/**
 * The general page of the Go debugger settings: rebuilding of transitive packages before debugging, the
 * depth of stack traces and the number of goroutines listed.
 */
public class DlvSettingsUi implements ConfigurableUi<DlvSettings> {
  private final JCheckBox myRebuildTransitivePackages = new JCheckBox("Rebuild transitive packages before debugging");
  /**
   * Starts at 50, accepts 1 to 10000 and steps by 1.
   */
  private final JSpinner myStacktraceDepth = new JSpinner(new SpinnerNumberModel(50, 1, 10000, 1));
  /**
   * Starts at 10000, accepts 1 to 1000000, and the arrows step by 100.
   */
  private final JSpinner myGoroutinesLimit = new JSpinner(new SpinnerNumberModel(10000, 1, 1000000, 100));
  private final JPanel myPanel = new JPanel();

  public DlvSettingsUi() {
    // Y_AXIS stacks the rows top to bottom in the order they are added.
    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    myPanel.add(row(myRebuildTransitivePackages));
    myPanel.add(row(new JLabel("Stack trace depth:"), myStacktraceDepth));
    myPanel.add(row(new JLabel("Goroutines limit:"), myGoroutinesLimit));
  }

  @NotNull
  private static JPanel row(@NotNull JComponent... components) {
    // A left-aligned FlowLayout keeps each label beside its spinner.
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    for (JComponent component : components) row.add(component);
    return row;
  }

  @Override
  public void reset(@NotNull DlvSettings settings) {
    myRebuildTransitivePackages.setSelected(settings.rebuildTransitivePackages);
    myStacktraceDepth.setValue(settings.stacktraceDepth);
    myGoroutinesLimit.setValue(settings.goroutinesLimit);
  }

  @Override
  public boolean isModified(@NotNull DlvSettings settings) {
    // The spinner values are Integers because the models were built with int arguments, so the
    // casts and unboxed comparisons hold.
    return settings.rebuildTransitivePackages != myRebuildTransitivePackages.isSelected() ||
           settings.stacktraceDepth != (Integer)myStacktraceDepth.getValue() ||
           settings.goroutinesLimit != (Integer)myGoroutinesLimit.getValue();
  }

  @Override
  public void apply(@NotNull DlvSettings settings) {
    settings.rebuildTransitivePackages = myRebuildTransitivePackages.isSelected();
    // Unboxing relies on the same Integer values the models produce.
    settings.stacktraceDepth = (Integer)myStacktraceDepth.getValue();
    settings.goroutinesLimit = (Integer)myGoroutinesLimit.getValue();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myPanel;
  }
}
