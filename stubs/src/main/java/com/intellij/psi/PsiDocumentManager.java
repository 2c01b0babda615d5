// Host stand-in (stubs/): keeps files and their documents in step. A PSI change rewrites the
// document at once; a document change marks it uncommitted until commitDocument parses it again.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PsiDocumentManager {
  /** The PSI of a LightVirtualFile, which no PsiManager caches. */
  public static final Key<PsiFile> LIGHT_FILE_PSI = Key.create("LIGHT_FILE_PSI");
  private static final Set<Document> ourUncommitted = ConcurrentHashMap.newKeySet();
  private static boolean ourSyncingFromPsi;
  /** Added by FileDocumentManager to every document it makes. */
  public static final DocumentListener LISTENER = new DocumentListener() {
    @Override public void documentChanged(@NotNull DocumentEvent event) {
      if (!ourSyncingFromPsi) ourUncommitted.add(event.getDocument());
    }
  };
  private final Project myProject;

  public PsiDocumentManager(@NotNull Project project) { myProject = project; }

  @NotNull public static PsiDocumentManager getInstance(@NotNull Project project) { return project.getService(PsiDocumentManager.class); }

  public Document getDocument(@NotNull PsiFile file) { return FileDocumentManager.getInstance().getDocument(file.getViewProvider().getVirtualFile()); }

  public PsiFile getPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null) return null;
    return file instanceof LightVirtualFile ? file.getUserData(LIGHT_FILE_PSI) : PsiManager.getInstance(myProject).findFile(file);
  }

  public void commitDocument(@NotNull Document document) {
    if (!ourUncommitted.remove(document)) return;
    PsiFile file = getPsiFile(document);
    if (file instanceof PsiFileImpl) ((PsiFileImpl)file).reparse(document.getText());
  }

  public void commitAllDocuments() {
    for (Document document : ourUncommitted.toArray(new Document[0])) commitDocument(document);
  }

  public void doPostponedOperationsAndUnblockDocument(@NotNull Document document) {}

  public void reparseFiles(@NotNull java.util.Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    for (VirtualFile file : files) {
      PsiFile psi = PsiManager.getInstance(myProject).findFile(file);
      if (psi instanceof PsiFileImpl) ((PsiFileImpl)psi).reparse(psi.getViewProvider().getContents());
    }
  }

  /**
   * Called by a file after its tree changed: its document takes the new text (a file on disk gets one
   * if none is open, so that saving writes the change; a file in memory only if one is open).
   */
  public void psiChanged(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    String text = file.getText();
    if (virtualFile instanceof LightVirtualFile) ((LightVirtualFile)virtualFile).setContent(text);
    FileDocumentManager documents = FileDocumentManager.getInstance();
    Document document = virtualFile instanceof LightVirtualFile ? documents.getCachedDocument(virtualFile) : documents.getDocument(virtualFile);
    if (document == null || document.getText().equals(text)) return;
    ourSyncingFromPsi = true;
    try {
      document.setText(text);
    }
    finally {
      ourSyncingFromPsi = false;
    }
  }
}
