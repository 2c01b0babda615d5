/*
 * Tells the platform's file-type statistics which plugin id owns Go files and which editor events
 * should be counted.
 */
package com.selradex.statistics;

import com.selradex.GoFileType;
import com.intellij.internal.statistic.fileTypes.FileTypeStatisticProvider;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

public class GoFileTypeStatisticsProvider implements FileTypeStatisticProvider {

  @Override
  public @NotNull String getPluginId() {
    return "org.jetbrains.plugins.go";
  }

  @Override
  public boolean accept(@NotNull EditorFactoryEvent event, @NotNull FileType fileType) {
    // Compared by identity against the single Go file type instance, so events for any other type
    // are rejected.
    return fileType == GoFileType.INSTANCE;
  }
}
