/*
 * Supplies a fixed Value that ignores the receiver, so a constant argument fits the same interface
 * as computed ones.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.util.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoFmtSprintfArgumentStatic implements GoFmtSprintfArgument {
  private final Value myValue;

  GoFmtSprintfArgumentStatic(@NotNull Value value) {
    myValue = value;
  }

  @Override
  @Nullable
  public Value getValue(@NotNull DlvApi.Variable receiver) {
    return myValue;
  }
}
