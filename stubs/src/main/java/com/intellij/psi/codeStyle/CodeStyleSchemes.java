// Host stand-in (stubs/): the IDE's code style schemes; headless there is the one "Default" scheme.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public class CodeStyleSchemes {
  private static final CodeStyleScheme DEFAULT = () -> "Default";

  @NotNull public static CodeStyleSchemes getInstance() { return ApplicationManager.getApplication().getService(CodeStyleSchemes.class); }

  @NotNull public CodeStyleScheme getCurrentScheme() { return DEFAULT; }
}
