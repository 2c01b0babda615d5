// Host stand-in (stubs/): the white space a language needs between two elements that an edit put side
// by side (registered in plugin.xml as lang.tokenSeparatorGenerator).
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TokenSeparatorGenerator {
  /** The white space to put between the two, or null when none is needed. */
  @Nullable ASTNode generateWhitespaceBetweenTokens(@NotNull ASTNode left, @NotNull ASTNode right);
}
