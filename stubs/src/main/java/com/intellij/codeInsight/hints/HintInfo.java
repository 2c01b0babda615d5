// Host stand-in (stubs/): what an inlay hint belongs to: a method and its parameters (for the black
// list), or the option that switches it.
package com.intellij.codeInsight.hints;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class HintInfo {
  public static class MethodInfo extends HintInfo {
    public MethodInfo(@NotNull String fullyQualifiedName, @NotNull List<String> paramNames) {}
  }

  public static class OptionInfo extends HintInfo {
    public OptionInfo(@NotNull Option option) {}
  }
}
