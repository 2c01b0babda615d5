// Host stand-in (stubs/): ties a file's PSI to its VirtualFile and text.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final boolean myPhysical;

  public FileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, @NotNull Language language, boolean physical) {
    myManager = manager;
    myFile = file;
    myPhysical = physical;
  }

  @NotNull public PsiManager getManager() { return myManager; }
  @NotNull public VirtualFile getVirtualFile() { return myFile; }
  public boolean isPhysical() { return myPhysical; }

  /** The text to parse: the document's when one is open, else the file's. */
  @NotNull public CharSequence getContents() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(myFile);
    return document != null ? document.getText() : FileDocumentManager.loadText(myFile);
  }
}
