// Host stand-in (stubs/): gives the value of a template variable.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.Nullable;

public abstract class Expression {
  /** The text the variable takes. */
  @Nullable public abstract String calculateText();
}
