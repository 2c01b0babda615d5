/*
 * Turns a Delve receiver variable into one argument Value, or null when none can be produced.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.util.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface GoFmtSprintfArgument {
  @Nullable
  Value getValue(@NotNull DlvApi.Variable receiver);
}
