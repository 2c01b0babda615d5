// Host stand-in (stubs/): lets the user choose files. Without a person to ask, the answer is a path
// preset in PresetAnswers, else the preselected file; with neither, or a path the descriptor does not
// accept (its refusal is shown), the choice is cancelled.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileChooser {
  private FileChooser() {}

  public interface FileChooserConsumer extends Consumer<List<VirtualFile>> {
    void cancelled();
  }

  public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable Component parent,
                                 @Nullable VirtualFile toSelect, @NotNull FileChooserConsumer callback) {
    List<VirtualFile> files = new ArrayList<>();
    if (PresetAnswers.isInteractive()) {
      JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
      if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
        File[] chosen = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
        for (File file : chosen) files.add(LocalFileSystem.getInstance().findFileByIoFile(file));
      }
    }
    else {
      String path = PresetAnswers.next(String.class, toSelect == null ? null : toSelect.getPath());
      if (path != null) files.add(LocalFileSystem.getInstance().findFileByPath(path));
      System.out.println("[Choose file] " + (path == null ? "Cancel" : path));
    }
    if (!files.isEmpty() && files.stream().allMatch(f -> f != null && descriptor.isFileSelectable(f)) && isValid(descriptor, parent, files)) {
      callback.consume(files);
    }
    else callback.cancelled();
  }

  /** The chooser shows why it refuses a choice, and the choice is cancelled. */
  private static boolean isValid(FileChooserDescriptor descriptor, @Nullable Component parent, List<VirtualFile> files) {
    try {
      descriptor.validateSelectedFiles(files.toArray(new VirtualFile[0]));
      return true;
    }
    catch (Exception e) {
      Messages.showErrorDialog(parent, e.getMessage(), "Select Path");
      return false;
    }
  }
}
