// Host stand-in (stubs/): what a file chooser lets one choose: files, folders, one or several.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.function.Predicate;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseMultiple;
  Predicate<VirtualFile> myFileFilter = file -> true;

  /** Archives (jars) and their contents are not offered by the stand-in, so their flags are not kept. */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseMultiple() { return myChooseMultiple; }

  public boolean isFileSelectable(@NotNull VirtualFile file) {
    return file.isDirectory() ? myChooseFolders : myChooseFiles && myFileFilter.test(file);
  }

  /** Refuses a choice the chooser may not close with; the message says why. */
  public void validateSelectedFiles(VirtualFile @NotNull [] files) throws Exception {}
}
