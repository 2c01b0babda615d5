// Host stand-in (stubs/): counts edits of files by file type, for the file types that a plug-in's
// fileTypeStatisticProvider accepts; the event names the file type and the plug-in.
package com.intellij.internal.statistic.collectors.fus.fileTypes;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.fileTypes.FileTypeStatisticProvider;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class FileTypeUsageCounterCollector {
  private FileTypeUsageCounterCollector() {}

  public static void triggerEdit(@NotNull Project project, @NotNull VirtualFile file) {
    FileType type = file.getFileType();
    EditorFactoryEvent event = new EditorFactoryEvent(EditorFactory.getInstance());
    for (FileTypeStatisticProvider provider : PluginManagerCore.<FileTypeStatisticProvider>getExtensions("com.intellij.fileTypeStatisticProvider")) {
      if (provider.accept(event, type)) {
        FeatureUsageData data = new FeatureUsageData().addData("file_type", type.getName()).addData("plugin", provider.getPluginId());
        FUCounterUsageLogger.getInstance().logEvent(project, "file.types.usage", "edit", data);
      }
    }
  }
}
