// Host stand-in (stubs/): the modality a later runnable waits for; headless there are no dialogs to wait on.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public abstract class ModalityState {
  private static final ModalityState NON_MODAL = new ModalityState() {};

  @NotNull public static ModalityState defaultModalityState() { return NON_MODAL; }
}
