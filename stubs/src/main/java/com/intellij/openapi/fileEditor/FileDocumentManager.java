// Host stand-in (stubs/): one Document per file; saving writes the document to the file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new ConcurrentHashMap<>();
  private final Map<Document, VirtualFile> myFiles = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() { return INSTANCE; }

  public Document getDocument(@NotNull VirtualFile file) {
    // Binary files get a document here too, where IntelliJ gives null for them.
    if (file.isDirectory() || !file.isValid()) return null;
    return myDocuments.computeIfAbsent(file, f -> {
      // The text is decoded as UTF-8 and kept as it is, any carriage returns included, where
      // IntelliJ uses the file's detected charset and turns line separators into a plain line
      // feed.
      Document document = new DocumentImpl(loadText(f));
      document.addDocumentListener(PsiDocumentManager.LISTENER);
      document.addDocumentListener(EditorFactory.getInstance().getDocumentMulticaster());
      myFiles.put(document, f);
      return document;
    });
  }

  public Document getCachedDocument(@NotNull VirtualFile file) { return myDocuments.get(file); }

  public VirtualFile getFile(@NotNull Document document) { return myFiles.get(document); }

  @NotNull public static String loadText(@NotNull VirtualFile file) {
    if (file instanceof LightVirtualFile) return ((LightVirtualFile)file).getContent().toString();
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void saveDocument(@NotNull Document document) {
    VirtualFile file = myFiles.get(document);
    // the document of a file deleted meanwhile has nowhere to go
    if (file == null || !file.isValid()) return;
    try {
      if (!loadText(file).equals(document.getText())) file.setBinaryContent(document.getText().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void saveAllDocuments() {
    for (Document document : myDocuments.values()) saveDocument(document);
  }
}
