package com.selradex.psi.impl.imports;

import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The directories import paths are looked up in, and which directories can be imported.
 */
public class GoImportReferenceSet {
  /**
   * The directories an import path is relative to: the importing directory for "./" and "../"
   * paths; else the vendor directories from the importing directory up, the module holding it (or
   * without one, the module's content root; see ModuleContext), the SDK's sources and the GOPATH's
   * sources.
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
    VirtualFile moduleDirectory = directory != null || module == null ? directory
                                  : ArrayUtil.getFirstElement(ModuleRootManager.getInstance(module).getContentRoots());
    ModuleContext moduleContext = moduleDirectory != null ? findModuleContext(project, moduleDirectory) : null;
    if (moduleContext != null) result.add(moduleContext);
    VirtualFile sdkSources = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    if (sdkSources != null) result.add(sdkSources);
    String goPath = StringUtil.defaultIfEmpty(System.getenv("GOPATH"), System.getProperty("user.home") + "/go");
    for (String root : goPath.split(File.pathSeparator)) {
      VirtualFile sources = LocalFileSystem.getInstance().findFileByPath(PathUtil.toSystemIndependentName(root) + "/src");
      if (sources != null) result.add(sources);
    }
    return StreamEx.of(result);
  }

  /**
   * The module of the project's nearest go.mod from the directory up, if any.
   */
  @Nullable
  public static ModuleContext findModuleContext(@NotNull Project project, @NotNull VirtualFile directory) {
    for (VirtualFile dir = directory; dir != null && GoUtil.isInProject(project, dir); dir = dir.getParent()) {
      VirtualFile goMod = dir.findChild("go.mod");
      if (goMod == null) continue;
      try {
        String modulePath = GoUtil.findModuleName(VfsUtilCore.loadText(goMod));
        return modulePath != null ? new ModuleContext(dir, modulePath) : null;
      }
      catch (IOException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * The directory a module's import paths are relative to: its module path leads to the directory
   * holding go.mod, so "example.com/x/shapes" is that directory's "shapes".
   */
  public static class ModuleContext extends LightVirtualFile {
    private final VirtualFile myRoot;
    private final String myModulePath;

    ModuleContext(@NotNull VirtualFile root, @NotNull String modulePath) {
      super(modulePath, "");
      myRoot = root;
      myModulePath = modulePath;
    }

    @Override public boolean isDirectory() { return true; }
    @Override public boolean isValid() { return myRoot.isValid(); }

    @Override
    public VirtualFile findFileByRelativePath(@NotNull String relativePath) {
      boolean inModule = relativePath.equals(myModulePath) || relativePath.startsWith(myModulePath + "/");
      return inModule ? myRoot.findFileByRelativePath(relativePath.substring(myModulePath.length())) : null;
    }

    /**
     * The import path of a directory of the module, else null.
     */
    @Nullable
    public String getImportPath(@NotNull VirtualFile directory) {
      return VfsUtilCore.isAncestor(myRoot, directory, false) ? myModulePath + directory.getPath().substring(myRoot.getPath().length()) : null;
    }
  }

  /**
   * A directory a package can be imported from: not testdata, nor hidden or "_" prefixed.
   */
  public static boolean isImportableDirectory(@NotNull VirtualFile directory, @Nullable Module module) {
    String name = directory.getName();
    return directory.isDirectory() && !name.equals("testdata") && !name.startsWith(".") && !name.startsWith("_");
  }
}
