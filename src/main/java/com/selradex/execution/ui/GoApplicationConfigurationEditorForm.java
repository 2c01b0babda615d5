/*
 * Edits a GoApplicationConfiguration through Swing fields. resetEditorFrom copies the
 * configuration's values into the fields, and applyEditorTo writes them back through its setters.
 * One text field serves the files, package or directory target; the selected kind decides which of
 * the configuration's targets it shows and sets, and the others are left untouched. The output
 * directory round-trips between null and an empty field.
 */
package com.selradex.execution.ui;

import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.application.GoApplicationConfiguration.Kind;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.UI;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import java.awt.Component;

/**
 * The settings of a Go Build configuration: what is built (files, a package or a directory), where the
 * binary goes, whether it runs, and how: working directory, go tool and program arguments.
 */
public class GoApplicationConfigurationEditorForm extends SettingsEditor<GoApplicationConfiguration> {
  private final JComboBox<Kind> myKind = new JComboBox<>(Kind.values());
  private final JTextField myTarget = new JTextField();
  private final JTextField myOutputDirectory = new JTextField();
  private final JCheckBox myRunAfterBuild = new JCheckBox("Run after build");
  private final JTextField myWorkingDirectory = new JTextField();
  private final JTextField myGoToolArguments = new JTextField();
  private final JTextField myProgramArguments = new JTextField();

  /** The project does not change what the form shows. */
  public GoApplicationConfigurationEditorForm(@NotNull Project project) {
    // Shows each kind by getUiName instead of the enum constant's name. Any other value, such as
    // null, is passed through unchanged.
    myKind.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
        return super.getListCellRendererComponent(list, value instanceof Kind ? ((Kind)value).getUiName() : value, index, selected, focused);
      }
    });
  }

  @Override
  protected void resetEditorFrom(@NotNull GoApplicationConfiguration configuration) {
    myKind.setSelectedItem(configuration.getKind());
    // The target field shows only the current kind's value.
    switch (configuration.getKind()) {
      case PACKAGE -> myTarget.setText(configuration.getPackage());
      case FILE -> myTarget.setText(configuration.getFilePathsString());
      case DIRECTORY -> myTarget.setText(configuration.getDirectoryPath());
    }
    // A null output directory is shown as an empty field.
    myOutputDirectory.setText(StringUtil.notNullize(configuration.getOutputDirectory()));
    myRunAfterBuild.setSelected(configuration.isRunAfterBuild());
    myWorkingDirectory.setText(configuration.getWorkingDirectory());
    myGoToolArguments.setText(configuration.getGoToolParams());
    myProgramArguments.setText(configuration.getParams());
  }

  @Override
  protected void applyEditorTo(@NotNull GoApplicationConfiguration configuration) {
    Kind kind = (Kind)myKind.getSelectedItem();
    configuration.setKind(kind);
    String target = myTarget.getText().trim();
    // Only the selected kind's target is written, so targets typed earlier for other kinds survive
    // a kind switch.
    switch (kind) {
      case PACKAGE -> configuration.setPackage(target);
      case FILE -> configuration.setFilePathsString(target);
      case DIRECTORY -> configuration.setDirectoryPath(target);
    }
    // An empty or all-space field becomes null, matching the empty field shown for null at reset.
    configuration.setOutputDirectory(StringUtil.nullize(myOutputDirectory.getText().trim()));
    configuration.setRunAfterBuild(myRunAfterBuild.isSelected());
    // The working directory is trimmed; the argument fields are passed on as typed.
    configuration.setWorkingDirectory(myWorkingDirectory.getText().trim());
    configuration.setGoToolParams(myGoToolArguments.getText());
    configuration.setParams(myProgramArguments.getText());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // The rows appear in field order. The checkbox carries its own text, so it has no label.
    return UI.PanelFactory.grid()
      .add(UI.PanelFactory.panel(myKind).withLabel("Run kind:"))
      .add(UI.PanelFactory.panel(myTarget).withLabel("Files, package or directory:"))
      .add(UI.PanelFactory.panel(myOutputDirectory).withLabel("Output directory:"))
      .add(UI.PanelFactory.panel(myRunAfterBuild))
      .add(UI.PanelFactory.panel(myWorkingDirectory).withLabel("Working directory:"))
      .add(UI.PanelFactory.panel(myGoToolArguments).withLabel("Go tool arguments:"))
      .add(UI.PanelFactory.panel(myProgramArguments).withLabel("Program arguments:"))
      .createPanel();
  }
}
