// Host stand-in (stubs/): the optimize-imports command; only its name is used.
package com.intellij.codeInsight.actions;

public class OptimizeImportsProcessor {
  public static final String COMMAND_NAME = "Optimize Imports";
}
