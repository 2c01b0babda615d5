// Host stand-in (stubs/): a named set of code style settings.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public interface CodeStyleScheme {
  @NotNull String getName();
}
