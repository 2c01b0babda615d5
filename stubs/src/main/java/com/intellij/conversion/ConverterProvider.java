// Host stand-in (stubs/): offers a converter of old projects, under an id.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

public abstract class ConverterProvider {
  private final String myId;

  protected ConverterProvider(@NotNull String id) { myId = id; }

  @NotNull public String getId() { return myId; }

  @NotNull public abstract String getConversionDescription();

  @NotNull public abstract ProjectConverter createConverter(@NotNull ConversionContext context);
}
