package com.plan9.intel;

import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

/**
 * Go assembler sources (.s) in the Plan 9 style; a package that has them may declare functions
 * without bodies.
 */
public final class AsmIntelFileType implements FileType {
  public static final AsmIntelFileType INSTANCE = new AsmIntelFileType();

  private AsmIntelFileType() {
  }

  @NotNull
  @Override
  public String getName() {
    return "Go Assembler";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "s";
  }
}
