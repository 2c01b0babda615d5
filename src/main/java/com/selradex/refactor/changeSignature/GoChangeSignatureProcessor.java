package com.selradex.refactor.changeSignature;

import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a change of a Go signature; GoChangeSignatureUsageProcessor does the Go part.
 */
class GoChangeSignatureProcessor extends ChangeSignatureProcessorBase {
  GoChangeSignatureProcessor(@NotNull GoMethodChangeInfo info) {
    super(info.getProject(), info);
  }

  @NotNull
  @Override
  protected String getCommandName() {
    return "Change Signature";
  }
}
