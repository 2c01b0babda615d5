package com.selradex.psi.impl.imports;

import com.selradex.psi.GoStringLiteral;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The references of the segments of an import path, and the directories import paths are
 * looked up in.
 */
public class GoImportReferenceSet extends FileReferenceSet {
  public GoImportReferenceSet(@NotNull GoStringLiteral importString) {
    super(StringUtil.unquoteString(StringUtil.unquoteString(importString.getText(), '"'), '`'), importString, 1);
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> getDefaultContexts() {
    PsiElement element = getElement();
    List<PsiFileSystemItem> result = new ArrayList<>();
    for (VirtualFile context : getImportPathContexts(getPathString(), element.getProject(), GoUtil.module(element), element).toList()) {
      PsiDirectory directory = element.getManager().findDirectory(context);
      if (directory != null) result.add(directory);
    }
    return result;
  }

  @NotNull
  @Override
  protected FileReference createFileReference(@NotNull TextRange range, int index, @NotNull String text) {
    return new GoImportReference(this, range, index, text);
  }

  /**
   * The directories an import path is relative to: the importing directory for "./" and "../"
   * paths; else the vendor directories from the importing directory up, the SDK's sources and
   * the GOPATH's sources.
   */
  @NotNull
  public static StreamEx<VirtualFile> getImportPathContexts(@NotNull String importPath, @NotNull Project project,
                                                            @Nullable Module module, @Nullable PsiElement context) {
    PsiFile file = context != null ? context.getContainingFile() : null;
    VirtualFile directory = file != null && file.getOriginalFile().getVirtualFile() != null
                            ? file.getOriginalFile().getVirtualFile().getParent() : null;
    if (importPath.startsWith("./") || importPath.startsWith("../")) return StreamEx.ofNullable(directory);
    Set<VirtualFile> result = new LinkedHashSet<>();
    if (directory != null && GoVendoringUtil.isVendoringEnabled(module)) {
      for (VirtualFile dir = directory; dir != null && GoUtil.isInProject(project, dir); dir = dir.getParent()) {
        VirtualFile vendor = dir.findChild("vendor");
        if (vendor != null && vendor.isDirectory()) result.add(vendor);
      }
    }
    VirtualFile sdkSources = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    if (sdkSources != null) result.add(sdkSources);
    String goPath = StringUtil.defaultIfEmpty(System.getenv("GOPATH"), System.getProperty("user.home") + "/go");
    for (String root : goPath.split(":")) {
      VirtualFile sources = LocalFileSystem.getInstance().findFileByPath(root + "/src");
      if (sources != null) result.add(sources);
    }
    return StreamEx.of(result);
  }

  /**
   * A directory a package can be imported from: not testdata, nor hidden or "_" prefixed.
   */
  public static boolean isImportableDirectory(@NotNull VirtualFile directory, @Nullable Module module) {
    String name = directory.getName();
    return directory.isDirectory() && !name.equals("testdata") && !name.startsWith(".") && !name.startsWith("_");
  }
}
