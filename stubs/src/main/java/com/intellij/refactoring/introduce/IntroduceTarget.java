// Host stand-in (stubs/): one of the targets an introduce refactoring offers to choose from.
package com.intellij.refactoring.introduce;

import org.jetbrains.annotations.NotNull;

public interface IntroduceTarget {
  /** The text the target is shown with in the chooser. */
  @NotNull String render();
}
