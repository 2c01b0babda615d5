// Host stand-in (stubs/): a member offered in a member chooser.
package com.intellij.codeInsight.generation;

import org.jetbrains.annotations.NotNull;

public interface ClassMember {
  /** The text shown for the member. */
  @NotNull String getText();
}
