/*
 * Resolves Go import paths to packages and resolves individual import-path segments for
 * references. Whole-path lookups are cached per file when a context element is known, otherwise
 * per module or project, and each path is computed lazily on first request. A lookup first
 * searches every import context for the path as a plain relative directory; failing that, it finds
 * the rightmost version segment such as "v2" and accepts only directories whose go.mod declares
 * the versioned module name. Missing packages get a quick fix and a notification action that both
 * fetch the path with a get-package command.
 */
package com.selradex.psi.impl.imports;

import com.selradex.codeInsight.imports.GoGetPackageFix;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultGoImportResolver implements GoImportResolver {

  @Override
  @Nullable
  public Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                       @Nullable ResolveState resolveState) {
    // The current element is preferred over the context element; either may be absent from the
    // resolve state.
    PsiElement context = ObjectUtils.chooseNotNull(GoPsiImplUtil.getCurrentElement(resolveState), GoPsiImplUtil.getContextElement(resolveState));
    PsiFile file = context != null ? context.getContainingFile() : null;
    // The cache scope is the narrowest holder available: the containing file, else the module,
    // else the project.
    UserDataHolder cacheHolder = ObjectUtils.notNull(file, ObjectUtils.notNull(module, project));
    ConcurrentMap<String, Collection<GoPackage>> cachedMap = CachedValuesManager.getManager(project).getCachedValue(cacheHolder, () -> {
      // A disposed module or project yields no cache, which makes resolve return null rather than
      // an empty collection.
      if (module != null && module.isDisposed() || project.isDisposed()) return null;
      // Each import path is resolved on first access and stored with a weak value, so entries may
      // be recomputed after garbage collection.
      ConcurrentMap<String, Collection<GoPackage>> map = ConcurrentFactoryMap.create(
        path -> innerResolve(path, project, module, file),
        ContainerUtil::createConcurrentWeakValueMap);
      ModificationTracker structure = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS;
      // The whole map is dropped when the SDK or libraries change or when files are added, moved
      // or deleted.
      return CachedValueProvider.Result.create(map, GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, module, structure));
    });
    return cachedMap != null ? cachedMap.get(importPath) : null;
  }

  @NotNull
  private static Collection<GoPackage> innerResolve(@NotNull String importPath,
                                                    @NotNull Project project,
                                                    @Nullable Module module,
                                                    @Nullable PsiElement context) {
    PsiManager manager = PsiManager.getInstance(project);
    String canonicalImportPath = FileUtil.toCanonicalPath(importPath);

    // Contexts are computed from the raw path while the lookups below use its canonical form.
    List<VirtualFile> importPathContexts = importPathContexts(importPath, project, module, context).toList();
    List<GoPackage> packages = findPackagesInContexts(canonicalImportPath, importPathContexts, manager, module);
    // A plain directory match wins, so a version segment is only interpreted when no such
    // directory exists.
    if (!packages.isEmpty()) return packages;

    TextRange versionElementRange = findVersionElement(canonicalImportPath);
    if (versionElementRange.isEmpty()) return Collections.emptyList();

    // For "example.org/lib/v2/sub" the root is "example.org/lib/", the versioned root is
    // "example.org/lib/v2" and the remainder "/sub" is looked up inside matching roots.
    return findVersionedPackage(canonicalImportPath, versionElementRange, importPathContexts, manager, module);
  }

  @NotNull
  private static StreamEx<VirtualFile> importPathContexts(@NotNull String importPath, @NotNull Project project,
                                                          @Nullable Module module, @Nullable PsiElement context) {
    return GoImportReferenceSet.getImportPathContexts(importPath, project, module, context).filter(VirtualFile::isValid);
  }

  @NotNull
  private static Collection<GoPackage> findVersionedPackage(@NotNull String canonicalImportPath,
                                                            @NotNull TextRange versionElementRange,
                                                            @NotNull List<VirtualFile> importPathContexts,
                                                            @NotNull PsiManager manager,
                                                            @Nullable Module module) {
    String rootPackageImportPath = canonicalImportPath.substring(0, versionElementRange.getStartOffset());
    String rootPackageImportPathWithVersion  = canonicalImportPath.substring(0, versionElementRange.getEndOffset());
    String subPackageImportPath = canonicalImportPath.substring(versionElementRange.getEndOffset());
    StreamEx<VirtualFile> find = findByRelativePath(rootPackageImportPath, importPathContexts);
    // Keeps only root directories whose go.mod names exactly the path up to and including the
    // version segment.
    StreamEx<VirtualFile> versionedPackageDirectories = find.filter(directory -> isVersionedPackage(rootPackageImportPathWithVersion, directory));
    return findPackagesInContexts(subPackageImportPath, versionedPackageDirectories.toList(), manager, module);
  }

  /**
   * A missing go.mod or a read failure counts as not versioned.
   */
  private static boolean isVersionedPackage(@NotNull String importPathWithVersion, @NotNull VirtualFile packageDirectory) {
    VirtualFile goModFile = packageDirectory.findChild("go.mod");
    if (goModFile != null) {
      try {
        return importPathWithVersion.equals(GoUtil.findModuleName(VfsUtilCore.loadText(goModFile)));
      }
      catch (IOException ignored) {
      }
    }
    return false;
  }

  private static List<GoPackage> findPackagesInContexts(@NotNull String importPath,
                                                        @NotNull List<VirtualFile> importPathContexts,
                                                        @NotNull PsiManager manager,
                                                        @Nullable Module module) {
    // Only the first importable directory across all contexts is used, so the order of contexts
    // decides which one wins.
    return findByRelativePath(importPath, importPathContexts)
      .filter(f -> GoImportReferenceSet.isImportableDirectory(f, module))
      .map(manager::findDirectory).nonNull()
      .limit(1)
      .flatCollection(dir -> GoPackage.in(dir, module))
      .toList();
  }

  @NotNull
  private static StreamEx<VirtualFile> findByRelativePath(@NotNull String path, @NotNull List<VirtualFile> roots) {
    // Each root is tried with the same relative path, and roots without a match are dropped.
    return StreamEx.of(roots).map(context -> context.findFileByRelativePath(path)).nonNull();
  }

  @Override
  public ResolveResult[] resolve(@NotNull GoImportReference reference) {
    // Handles a single segment of an import path and returns null when it gives no answer for that
    // segment.
    String text = reference.getCanonicalText();
    if (reference.isFirst()) {
      // The completion copy is mapped back to the original file so that "." and ".." are relative
      // to the real file's directory.
      PsiDirectory file = CompletionUtil.getOriginalOrSelf(reference.getElement()).getContainingFile().getParent();
      if (".".equals(text)) {
        return file != null ? new ResolveResult[]{new PsiElementResolveResult(file)} : ResolveResult.EMPTY_ARRAY;
      }
      if ("..".equals(text)) {
        PsiDirectory directory = file != null ? file.getParentDirectory() : null;
        return directory != null ? new ResolveResult[]{new PsiElementResolveResult(directory)} : ResolveResult.EMPTY_ARRAY;
      }
    }
    else if (isVersionElement(text)) {
      FileReferenceSet referenceSet = reference.getFileReferenceSet();
      int startOffset = referenceSet.getReference(0).getRangeInElement().getStartOffset();
      int endOffset = reference.getRangeInElement().getEndOffset();
      // Takes the text from the start of the first segment to the end of this one, e.g.
      // "example.org/lib/v2".
      String importPathWithVersion = referenceSet.getElement().getText().substring(startOffset, endOffset);
      PsiFileSystemItem context = referenceSet.getReference(reference.getIndex() - 1).resolve();
      VirtualFile contextDirectory = context != null ? context.getVirtualFile() : null;
      // The segment resolves to the previous segment's directory only when no real child directory
      // of that name exists and that directory's go.mod declares the versioned path.
      if (contextDirectory != null && contextDirectory.findChild(text) == null && isVersionedPackage(importPathWithVersion, contextDirectory)) {
        return new ResolveResult[]{new PsiElementResolveResult(context)};
      }
    }
    return null;
  }

  @NotNull
  @Override
  public ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // Reports the SDK's support for canonical import paths as a definite yes or no, never unknown.
    return ThreeState.fromBoolean(GoSdkService.getInstance(project).getSdk(module).supportsCanonicalPaths());
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    // The fix receives the full path string, not just the unresolved segment.
    return Collections.singletonList(new GoGetPackageFix(reference.getFileReferenceSet().getPathString()));
  }

  @Nullable
  @Override
  public List<NotificationAction> getInstallPackageActions(@NotNull String importPath,
                                                           @NotNull Project project,
                                                           @NotNull Notification notification) {
    return Collections.singletonList(NotificationAction.createSimple("Add to GOPATH", () -> {
      // The notification is expired before the fetch starts so its action cannot be triggered
      // twice.
      notification.expire();
      GoGetPackageFix.goGetPackage(project, null, importPath);
    }));
  }

  @NotNull
  private static TextRange findVersionElement(@NotNull String importPath) {
    int slash = importPath.lastIndexOf('/');
    int prevSlash = importPath.length();
    // The loop stops once no slash is left, so the first segment is never tested; for "a/v3/b" it
    // checks "b", then "v3", and returns range 2 to 4.
    while (slash > -1) {
      CharSequence versionElement = importPath.subSequence(slash + 1, prevSlash);
      if (isVersionElement(versionElement)) return TextRange.create(slash + 1, prevSlash);
      prevSlash = slash;
      slash = importPath.lastIndexOf('/', slash - 1);
    }
    return TextRange.EMPTY_RANGE;
  }

  /**
   * Accepts "v" followed by digits without a leading zero, excluding "v1": "v2" and "v10" pass,
   * while "v", "v0", "v01", "v1" and "v2a" fail.
   */
  private static boolean isVersionElement(@NotNull CharSequence element) {
    if (element.length() < 2
        || element.charAt(0) != 'v'
        || element.charAt(1) == '0'
        || "v1".contentEquals(element)) {
      return false;
    }
    for (int i = 1; i < element.length(); i++) {
      if (!Character.isDigit(element.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
