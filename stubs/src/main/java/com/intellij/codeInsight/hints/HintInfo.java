// Host stand-in (stubs/): what an inlay hint belongs to: a method and its parameters (for the black
// list), or the option that switches it.
package com.intellij.codeInsight.hints;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class HintInfo {
  public static class MethodInfo extends HintInfo {
    private final String myFullyQualifiedName;
    private final List<String> myParamNames;

    public MethodInfo(@NotNull String fullyQualifiedName, @NotNull List<String> paramNames) {
      myFullyQualifiedName = fullyQualifiedName;
      myParamNames = paramNames;
    }

    @NotNull public String getFullyQualifiedName() { return myFullyQualifiedName; }
    @NotNull public List<String> getParamNames() { return myParamNames; }
  }

  public static class OptionInfo extends HintInfo {
    private final Option myOption;

    public OptionInfo(@NotNull Option option) { myOption = option; }

    @NotNull public Option getOption() { return myOption; }
  }
}
