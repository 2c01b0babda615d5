// Host stand-in (stubs/): converts one kind of project file.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

public abstract class ConversionProcessor<Settings> {
  public abstract boolean isConversionNeeded(@NotNull Settings settings);

  public abstract void process(@NotNull Settings settings) throws CannotConvertException;
}
