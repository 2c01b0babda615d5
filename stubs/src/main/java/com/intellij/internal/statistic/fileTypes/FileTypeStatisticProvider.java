// Host stand-in (stubs/): says which file types' editing a plug-in counts.
package com.intellij.internal.statistic.fileTypes;

import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public interface FileTypeStatisticProvider {
  @NotNull String getPluginId();

  boolean accept(@NotNull EditorFactoryEvent event, @NotNull FileType fileType);
}
