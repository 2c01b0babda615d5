// Host stand-in (stubs/): creates and caches the PSI of files (through the language's
// ParserDefinition) and directories.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PsiManagerImpl extends PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, PsiFile> myFiles = new ConcurrentHashMap<>();
  private final Map<VirtualFile, PsiDirectory> myDirectories = new ConcurrentHashMap<>();

  public PsiManagerImpl(@NotNull Project project) { myProject = project; }

  @NotNull @Override public Project getProject() { return myProject; }

  @Override public PsiFile findFile(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    PsiFile psi = myFiles.get(file);
    if (psi == null) {
      psi = createFile(file, !(file instanceof LightVirtualFile));
      if (psi != null) myFiles.put(file, psi);
    }
    return psi;
  }

  /** Makes the PSI of a file in the file's language, or null when no language claims it. */
  public PsiFile createFile(@NotNull VirtualFile file, boolean physical) {
    FileType type = file.getFileType();
    // Files whose type has no language give null here, and so from findFile, where the IntelliJ
    // Platform gives plain-text or binary PSI.
    return type instanceof LanguageFileType ? createFile(file, ((LanguageFileType)type).getLanguage(), physical) : null;
  }

  public PsiFile createFile(@NotNull VirtualFile file, @NotNull Language language, boolean physical) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) return null;
    FileViewProvider viewProvider = new FileViewProvider(this, file, language, physical);
    return definition.createFile(viewProvider);
  }

  @Override public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    if (!file.isDirectory()) return null;
    return myDirectories.computeIfAbsent(file, f -> new PsiDirectoryImpl(this, f));
  }

  @NotNull @Override public PsiFile createFileCopy(@NotNull PsiFile file) {
    LightVirtualFile copy = new LightVirtualFile(file.getName(), file.getFileType(), file.getText());
    PsiFile psi = createFile(copy, file.getLanguage(), false);
    copy.putUserData(PsiDocumentManager.LIGHT_FILE_PSI, psi);
    return psi;
  }
}
