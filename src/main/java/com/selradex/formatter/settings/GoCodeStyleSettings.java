package com.selradex.formatter.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * The Go code style; it holds the import options since they left go.imports.xml.
 */
public class GoCodeStyleSettings extends CustomCodeStyleSettings {
  /**
   * Imports nothing uses are removed while one edits.
   */
  public boolean OPTIMIZE_IMPORTS_ON_THE_FLY = true;

  public GoCodeStyleSettings(@NotNull CodeStyleSettings container) {
    super("GoCodeStyleSettings", container);
  }
}
