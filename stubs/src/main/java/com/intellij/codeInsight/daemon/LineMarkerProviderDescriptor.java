// Host stand-in (stubs/): a gutter mark provider that can be switched off in the settings.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  @Nullable public abstract String getName();

  @Nullable public Icon getIcon() { return null; }

  public boolean isEnabledByDefault() { return true; }
}
