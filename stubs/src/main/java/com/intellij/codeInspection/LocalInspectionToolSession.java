// Host stand-in (stubs/): one run of an inspection over a file.
package com.intellij.codeInspection;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class LocalInspectionToolSession extends UserDataHolderBase {
  private final PsiFile myFile;

  public LocalInspectionToolSession(@NotNull PsiFile file) { myFile = file; }

  @NotNull public PsiFile getFile() { return myFile; }
}
