// Host stand-in (stubs/): settings editors shown as named tabs of one editor.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

public class SettingsEditorGroup<T> extends SettingsEditor<T> {
  private final List<Pair<String, SettingsEditor<T>>> myEditors = new ArrayList<>();

  public void addEditor(@NotNull String name, @NotNull SettingsEditor<T> editor) { myEditors.add(Pair.create(name, editor)); }

  @NotNull public List<Pair<String, SettingsEditor<T>>> getEditors() { return myEditors; }

  @Override
  protected void resetEditorFrom(@NotNull T settings) {
    for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.resetFrom(settings);
  }

  @Override
  protected void applyEditorTo(@NotNull T settings) throws ConfigurationException {
    for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.applyTo(settings);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    for (Pair<String, SettingsEditor<T>> editor : myEditors) tabs.addTab(editor.first, editor.second.getComponent());
    return tabs;
  }

  @Override
  protected void disposeEditor() {
    for (Pair<String, SettingsEditor<T>> editor : myEditors) editor.second.dispose();
  }
}
