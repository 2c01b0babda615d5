package com.selradex.codeInsight.imports;

import com.selradex.formatter.settings.GoCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * The import options as go.imports.xml kept them before they moved into the Go code style.
 */
public class GoObsoleteImportsSettings implements GoImportsSettings {
  public enum MigrationResult {MIGRATED, NOT_NEEDED, REJECTED}

  private boolean myOptimizeImportsOnTheFly = true;

  @Override
  public boolean isOptimizeImportsOnTheFly() {
    return myOptimizeImportsOnTheFly;
  }

  public void setOptimizeImportsOnTheFly(boolean optimizeImportsOnTheFly) {
    myOptimizeImportsOnTheFly = optimizeImportsOnTheFly;
  }

  /**
   * Copies the options into the code style; NOT_NEEDED when it holds them already.
   */
  @NotNull
  public MigrationResult migrateToCodeStyle(@NotNull GoCodeStyleSettings codeStyle) {
    if (sameSettingsAs(codeStyle)) return MigrationResult.NOT_NEEDED;
    codeStyle.OPTIMIZE_IMPORTS_ON_THE_FLY = myOptimizeImportsOnTheFly;
    return MigrationResult.MIGRATED;
  }

  public boolean sameSettingsAs(@NotNull GoCodeStyleSettings codeStyle) {
    return codeStyle.OPTIMIZE_IMPORTS_ON_THE_FLY == myOptimizeImportsOnTheFly;
  }
}
