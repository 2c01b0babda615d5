/*
 * Settings page for the debugger's default integer format in data views. The constructor gathers
 * the names of all renderers into a combo box model and lays out a single labelled combo box.
 * `reset`, `isModified` and `apply` move the chosen name between that model and `DlvSettings`, and
 * a change notification is fired only when the value actually differs.
 */
package com.selradex.dlv;

import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.ui.panel.PanelGridBuilder;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.UI;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DlvDataViewsSettingsUi implements ConfigurableUi<DlvSettings> {
  private final @NotNull CollectionComboBoxModel<String> myIntegerFormatNames;
  private final @NotNull JPanel myPanel;

  public DlvDataViewsSettingsUi() {
    // Sorting keeps the list alphabetical whatever order `getAllRenderers` returns.
    List<String> formatNames = DlvValueRenderers.getAllRenderers().stream()
      .map(it -> it.getName())
      .sorted()
      .collect(Collectors.toList());
    myIntegerFormatNames = new CollectionComboBoxModel<>(formatNames);

    PanelGridBuilder builder = UI.PanelFactory.grid();
    // The second `ComboBox` argument sets its width.
    ComponentPanelBuilder integerFormatPanel = UI.PanelFactory.panel(FormBuilder.createFormBuilder()
                                                        .addComponent(new ComboBox<>(myIntegerFormatNames, 250))
                                                        .getPanel())
      .withLabel("Default integer format:");
    builder.add(integerFormatPanel);
    myPanel = builder.createPanel();
  }

  @Override
  public void reset(@NotNull DlvSettings settings) {
    myIntegerFormatNames.setSelectedItem(settings.integerFormat);
  }

  @Override
  public boolean isModified(@NotNull DlvSettings settings) {
    // `settings.integerFormat` must not be null here. A null selection counts as modified.
    return !settings.integerFormat.equals(myIntegerFormatNames.getSelected());
  }

  @Override
  public void apply(@NotNull DlvSettings settings) {
    // The comparison must come before the assignment, because afterwards both values are equal and
    // the change notification would never fire.
    boolean modified = isModified(settings);

    settings.integerFormat = myIntegerFormatNames.getSelected();

    if (modified) DlvSettings.onDataViewsSettingsChanged();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myPanel;
  }
}
