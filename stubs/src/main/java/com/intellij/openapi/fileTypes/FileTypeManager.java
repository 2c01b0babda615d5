// Host stand-in (stubs/): the file types registered in plugin.xml (fileType, by extensions).
package com.intellij.openapi.fileTypes;

import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  public static FileTypeManager getInstance() { return INSTANCE; }

  /**
   * A name without a dot, or with an extension no plug-in registers, gives plain text here, where
   * IntelliJ gives its unknown file type.
   */
  @NotNull public FileType getFileTypeByFileName(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? PlainTextFileType.INSTANCE : getFileTypeByExtension(name.substring(dot + 1));
  }

  @NotNull public FileType getFileTypeByExtension(@NotNull String extension) {
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.fileType")) {
      String extensions = bean.getAttribute("extensions");
      if (extensions != null && java.util.Arrays.asList(extensions.split(";")).contains(extension)) {
        return (FileType)bean.getInstance();
      }
    }
    return PlainTextFileType.INSTANCE;
  }
}
