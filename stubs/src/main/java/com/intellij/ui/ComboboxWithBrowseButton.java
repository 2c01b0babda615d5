// Host stand-in (stubs/): a combo box with a browse button that picks a file into it.
package com.intellij.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.List;

public class ComboboxWithBrowseButton extends JPanel {
  private final JComboBox<?> myComboBox;
  private final JButton myBrowseButton = new JButton("...");

  public ComboboxWithBrowseButton(@NotNull JComboBox<?> comboBox) {
    super(new BorderLayout());
    myComboBox = comboBox;
    add(comboBox, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
  }

  @NotNull public JComboBox<?> getComboBox() { return myComboBox; }

  /** The button opens a file chooser at the path the accessor reads and writes the chosen path back. */
  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                     @NotNull FileChooserDescriptor descriptor, @NotNull TextComponentAccessor<JComboBox> accessor) {
    // The title and description are ignored in this stub; IntelliJ shows them in the file chooser
    // dialog.
    myBrowseButton.addActionListener(e -> {
      String text = accessor.getText(myComboBox);
      VirtualFile current = text == null || text.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(text);
      FileChooser.chooseFiles(descriptor, project, this, current, new FileChooser.FileChooserConsumer() {
        @Override public void consume(List<VirtualFile> files) { accessor.setText(myComboBox, files.get(0).getPath()); }

        @Override public void cancelled() {}
      });
    });
  }
}
