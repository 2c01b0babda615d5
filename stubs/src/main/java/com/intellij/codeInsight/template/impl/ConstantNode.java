// Host stand-in (stubs/): a template variable value that is fixed text.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import org.jetbrains.annotations.NotNull;

public class ConstantNode extends Expression {
  private final String myValue;

  public ConstantNode(@NotNull String value) { myValue = value; }

  @NotNull @Override public String calculateText() { return myValue; }
}
