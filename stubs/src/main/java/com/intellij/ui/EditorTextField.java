// Host stand-in (stubs/): a one-line text field over a Document: a Swing text field kept in step
// with the document both ways.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class EditorTextField extends JPanel {
  private final Document myDocument = new DocumentImpl("");
  /**
   * Text is edited in a plain Swing field rather than an IDE editor, so there is no highlighting
   * or completion popup.
   */
  private final JBTextField myField = new JBTextField();
  private boolean mySyncing;

  public EditorTextField() {
    super(new BorderLayout());
    add(myField, BorderLayout.CENTER);
    myField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override protected void textChanged(@NotNull javax.swing.event.DocumentEvent e) { sync(() -> myDocument.setText(myField.getText())); }
    });
    myDocument.addDocumentListener(new DocumentListener() {
      @Override public void documentChanged(@NotNull DocumentEvent event) { sync(() -> myField.setText(myDocument.getText())); }
    });
  }

  @NotNull public Document getDocument() { return myDocument; }
  @NotNull public String getText() { return myDocument.getText(); }
  public void setText(@NotNull String text) { myDocument.setText(text); }

  private void sync(Runnable update) {
    if (mySyncing) return;
    mySyncing = true;
    try {
      update.run();
    }
    finally {
      mySyncing = false;
    }
  }
}
