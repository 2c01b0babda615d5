// Host stand-in (stubs/): an editor of settings: a Swing component, filled from the settings and
// applied back to them.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(@NotNull Settings settings);

  protected abstract void applyEditorTo(@NotNull Settings settings) throws ConfigurationException;

  @NotNull protected abstract JComponent createEditor();

  protected void disposeEditor() {}

  /** Fills the editor from the settings. */
  public final void resetFrom(@NotNull Settings settings) {
    getComponent();
    resetEditorFrom(settings);
  }

  /** Writes the editor's values into the settings. */
  public final void applyTo(@NotNull Settings settings) throws ConfigurationException {
    getComponent();
    applyEditorTo(settings);
  }

  @NotNull
  public final JComponent getComponent() {
    if (myComponent == null) myComponent = createEditor();
    return myComponent;
  }

  @Override
  public final void dispose() { disposeEditor(); }
}
