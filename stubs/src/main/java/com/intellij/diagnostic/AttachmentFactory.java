// Host stand-in (stubs/): makes error-report attachments of files.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class AttachmentFactory {
  /** The file's text as its document holds it, else as it is on disk. */
  @NotNull public static Attachment createAttachment(@NotNull VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    return new Attachment(file.getPresentableUrl(), document != null ? document.getText() : FileDocumentManager.loadText(file));
  }
}
