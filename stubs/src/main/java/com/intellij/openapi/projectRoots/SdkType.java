// Host stand-in (stubs/): a kind of SDK, by name; it knows a valid home directory of its SDKs.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class SdkType {
  private final String myName;

  protected SdkType(@NotNull String name) { myName = name; }

  @NotNull public String getName() { return myName; }

  public abstract boolean isValidSdkHome(@NotNull String path);

  /** A chooser of one folder; it refuses a folder that is no valid home. */
  @NotNull public FileChooserDescriptor getHomeChooserDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false) {
      @Override public void validateSelectedFiles(VirtualFile @NotNull [] files) throws Exception {
        if (files.length > 0 && !isValidSdkHome(files[0].getPath())) {
          throw new Exception("The selected directory is not a valid home for " + myName);
        }
      }
    };
  }
}
