// Host stand-in (stubs/): a file's content for the indexers, with the stamp it was read at: the
// open document's modification stamp, else the file's time stamp and length on disk.
package com.intellij.util.indexing;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class FileContentImpl extends UserDataHolderBase implements FileContent {
  private final VirtualFile myFile;
  private final Project myProject;
  private CharSequence myText;

  public FileContentImpl(@NotNull VirtualFile file, @NotNull Project project) {
    myFile = file;
    myProject = project;
  }

  /** Equal stamps mean equal content, so what was indexed at one stamp holds while the stamp does. */
  @NotNull
  public static Object stamp(@NotNull VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    return document != null ? java.util.List.of(document, document.getModificationStamp())
                            : java.util.List.of(file.getTimeStamp(), file.getLength());
  }

  @NotNull @Override public VirtualFile getFile() { return myFile; }
  @NotNull @Override public String getFileName() { return myFile.getName(); }
  @NotNull @Override public Project getProject() { return myProject; }

  @NotNull @Override public synchronized CharSequence getContentAsText() {
    if (myText == null) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(myFile);
      myText = document != null ? document.getText() : FileDocumentManager.loadText(myFile);
    }
    return myText;
  }
}
