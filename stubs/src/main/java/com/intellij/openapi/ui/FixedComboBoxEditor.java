// Host stand-in (stubs/): the editor of an editable combo box: a text field.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.ComboBoxEditor;
import java.awt.Component;
import java.awt.event.ActionListener;

public class FixedComboBoxEditor implements ComboBoxEditor {
  private final JBTextField myField = new JBTextField();

  @NotNull public JBTextField getField() { return myField; }

  @Override public Component getEditorComponent() { return myField; }
  @Override public void setItem(Object item) { myField.setText(item == null ? "" : item.toString()); }
  @Override public Object getItem() { return myField.getText(); }
  @Override public void selectAll() { myField.selectAll(); }
  @Override public void addActionListener(ActionListener l) { myField.addActionListener(l); }
  @Override public void removeActionListener(ActionListener l) { myField.removeActionListener(l); }
}
