// Host stand-in (stubs/): a settings page made from a ConfigurableUi class (created by its
// no-argument constructor when the page opens) and the settings it edits.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.lang.reflect.Constructor;
import java.util.function.Supplier;

public final class SimpleConfigurable<UI extends ConfigurableUi<S>, S> implements Configurable {
  private final String myDisplayName;
  private final Class<UI> myUiClass;
  private final Supplier<? extends S> mySettings;
  private UI myUi;

  private SimpleConfigurable(@NotNull String displayName, @NotNull Class<UI> uiClass, @NotNull Supplier<? extends S> settings) {
    myDisplayName = displayName;
    myUiClass = uiClass;
    mySettings = settings;
  }

  /**
   * The id is dropped here, while the IDE's SimpleConfigurable keeps it as the page's id.
   */
  @NotNull
  public static <UI extends ConfigurableUi<S>, S> SimpleConfigurable<UI, S> create(@NotNull String id, @NotNull String displayName,
                                                                                @NotNull Class<UI> uiClass, @NotNull Supplier<? extends S> settings) {
    return new SimpleConfigurable<>(displayName, uiClass, settings);
  }

  @NotNull @Override public String getDisplayName() { return myDisplayName; }

  @NotNull @Override public JComponent createComponent() {
    if (myUi == null) {
      try {
        Constructor<UI> constructor = myUiClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        myUi = constructor.newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + myUiClass.getName(), e);
      }
      myUi.reset(mySettings.get());
    }
    return myUi.getComponent();
  }

  @Override public boolean isModified() { return myUi != null && myUi.isModified(mySettings.get()); }

  @Override public void apply() throws ConfigurationException {
    if (myUi != null) myUi.apply(mySettings.get());
  }

  @Override public void reset() {
    if (myUi != null) myUi.reset(mySettings.get());
  }

  @Override public void disposeUIResources() { myUi = null; }
}
