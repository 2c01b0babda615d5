package com.selradex.dlv;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.selradex.dlv.protocol.DlvApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/**
 * Shows a Delve value in the debugger tree: as text (render) or, for a renderer that knows the type
 * better, as a whole presentation computed maybe asynchronously.
 */
public interface DlvValueRenderer {
  @NotNull
  String getName();

  /** Whether the user may choose this renderer for the value ("View as"). */
  default boolean isApplicable(@Nullable DlvXValue value) {
    return false;
  }

  /** The value's text; Delve's own by default. */
  @NotNull
  default String render(@NotNull DlvApi.Variable var) {
    return var.value != null ? var.value : "";
  }

  /** A presentation of its own, or null to show the rendered text (also when the promise yields null). */
  @Nullable
  default Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
    return null;
  }
}
