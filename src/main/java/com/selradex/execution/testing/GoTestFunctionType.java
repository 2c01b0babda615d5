package com.selradex.execution.testing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The functions go test runs, by their name's prefix, and the flag of go test that selects them.
 */
public enum GoTestFunctionType {
  TEST("Test", "-run"),
  BENCHMARK("Benchmark", "-bench"),
  EXAMPLE("Example", "-run");

  private final String myPrefix;
  private final String myFlag;

  GoTestFunctionType(@NotNull String prefix, @NotNull String flag) {
    myPrefix = prefix;
    myFlag = flag;
  }

  @NotNull
  public String getFlag() {
    return myFlag;
  }

  /** The prefix must not be followed by a lower-case letter: TestFoo, Test_foo and Test are tests, Testify is not. */
  @Nullable
  public static GoTestFunctionType fromName(@Nullable String name) {
    if (name == null) return null;
    for (GoTestFunctionType type : values()) {
      if (name.startsWith(type.myPrefix) && (name.length() == type.myPrefix.length() || !Character.isLowerCase(name.charAt(type.myPrefix.length())))) {
        return type;
      }
    }
    return null;
  }
}
