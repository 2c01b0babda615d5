// Host stand-in (stubs/): common file chooser descriptors.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public class FileChooserDescriptorFactory {
  @NotNull public static FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  /** A folder, or a file of the given type. */
  @NotNull public static FileChooserDescriptor createSingleFileOrFolderDescriptor(@NotNull FileType fileType) {
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, false);
    descriptor.myFileFilter = file -> file.getFileType() == fileType;
    return descriptor;
  }
}
