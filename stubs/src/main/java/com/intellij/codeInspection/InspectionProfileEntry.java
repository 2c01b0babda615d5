// Host stand-in (stubs/): an inspection, named by plugin.xml (shortName) or by its class.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public abstract class InspectionProfileEntry {
  @NotNull public String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  /** The panel of the inspection's settings in the profile editor; null when it has none. */
  @Nullable public JComponent createOptionsPanel() { return null; }
}
