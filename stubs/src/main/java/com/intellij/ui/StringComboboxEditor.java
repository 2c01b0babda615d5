// Host stand-in (stubs/): the editor of an editable combo box of strings: an EditorTextField, whose
// Document completion and listeners can use.
package com.intellij.ui;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import java.awt.event.ActionListener;

public class StringComboboxEditor implements ComboBoxEditor {
  private final EditorTextField myField = new EditorTextField();

  /** The text is plain: the file type and the plain-text flag (which ask for highlighting) change nothing here. */
  public StringComboboxEditor(@Nullable Project project, @NotNull FileType fileType, @NotNull JComboBox<?> comboBox, boolean usePlainText) {}

  @NotNull @Override public EditorTextField getEditorComponent() { return myField; }
  @Override public void setItem(Object item) { myField.setText(item == null ? "" : item.toString()); }
  @Override public Object getItem() { return myField.getText(); }
  @Override public void selectAll() {}
  @Override public void addActionListener(ActionListener l) {}
  @Override public void removeActionListener(ActionListener l) {}
}
