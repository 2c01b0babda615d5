// Host stand-in (stubs/): a built control-flow graph; instruction i has num() == i.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;

public interface ControlFlow {
  Instruction @NotNull [] getInstructions();
}
