/*
 * Resolves Go import paths to the package directories they name, and resolves single import-path
 * parts such as ".", ".." or a major-version element. The string-based resolve keeps, on the file,
 * module or project, a cached concurrent map from import path to packages; each entry is computed
 * once by innerResolve. innerResolve first looks the path up under each import context root and
 * falls back to the versioned lookup only when that finds nothing. In the versioned lookup, the
 * version element is not a real directory: it is matched against the module name declared in a
 * go.mod file. The remaining methods report import-path support and offer GoGetPackageFix-based
 * actions for packages that cannot be found.
 */
package com.selradex.psi.impl.imports;

import com.selradex.codeInsight.imports.GoGetPackageFix;
import com.selradex.i18n.GoBundle;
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
  public Collection<GoPackage> resolve(@NotNull String importPath,
                                       @NotNull Project project,
                                       @Nullable Module module,
                                       @Nullable ResolveState resolveState) {
    // The current element wins over the context element; with neither, the cache falls back to the
    // module, then the project.
    PsiElement context = ObjectUtils.chooseNotNull(GoPsiImplUtil.getCurrentElement(resolveState), GoPsiImplUtil.getContextElement(resolveState));
    PsiFile file = context != null ? context.getContainingFile() : null;
    UserDataHolder cacheHolder = ObjectUtils.notNull(file, ObjectUtils.notNull(module, project));
    // The cached map is dropped when SDK or library dependencies change or when the VFS structure
    // changes, so stale results do not survive directory additions or removals.
    ConcurrentMap<String, Collection<GoPackage>> cachedMap = CachedValuesManager.getManager(project).getCachedValue(cacheHolder, () -> {
      // A disposed module or project yields a null map, so resolve then returns null rather than
      // an empty collection.
      if (module != null && module.isDisposed() || project.isDisposed()) {
        return null;
      }
      // Each import path is resolved lazily on its first get. Weak values let unused entries be
      // collected and recomputed on a later get.
      ConcurrentMap<String, Collection<GoPackage>> map = ConcurrentFactoryMap.create(
        key -> innerResolve(key, project, module, file), ContainerUtil::createConcurrentWeakValueMap);
      ModificationTracker structure = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS;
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
    List<VirtualFile> importPathContexts = GoImportReferenceSet.getImportPathContexts(importPath, project, module, context).toList();

    List<GoPackage> packages = findPackagesInContexts(canonicalImportPath, importPathContexts, manager, module);
    if (!packages.isEmpty()) {
      return packages;
    }

    // Only reached when the plain lookup found no package.
    TextRange versionElementRange = findVersionElement(canonicalImportPath);
    if (versionElementRange.isEmpty()) {
      return Collections.emptyList();
    }

    return findVersionedPackage(canonicalImportPath, versionElementRange, importPathContexts, manager, module);
  }

  @NotNull
  private static Collection<GoPackage> findVersionedPackage(@NotNull String canonicalImportPath,
                                                            @NotNull TextRange versionElementRange,
                                                            @NotNull List<VirtualFile> importPathContexts,
                                                            @NotNull PsiManager manager,
                                                            @Nullable Module module) {
    // For "example.com/foo/v2/bar" the range is (16, 18). That gives root "example.com/foo/",
    // root-with-version "example.com/foo/v2" and subpath "/bar".
    String rootPackageImportPath = canonicalImportPath.substring(0, versionElementRange.getStartOffset());
    String rootPackageImportPathWithVersion = canonicalImportPath.substring(0, versionElementRange.getEndOffset());
    String subPackageImportPath = canonicalImportPath.substring(versionElementRange.getEndOffset());

    // Only directories found at the root path whose go.mod declares exactly the versioned path are
    // kept. The version element itself never has to exist on disk.
    StreamEx<VirtualFile> versionedPackageDirectories = findByRelativePath(rootPackageImportPath, importPathContexts)
      .filter(directory -> isVersionedPackage(rootPackageImportPathWithVersion, directory));

    return findPackagesInContexts(subPackageImportPath, versionedPackageDirectories.toList(), manager, module);
  }

  private static boolean isVersionedPackage(@NotNull String importPathWithVersion, @NotNull VirtualFile packageDirectory) {
    // Returns false when there is no go.mod, when it cannot be read, or when its module name
    // differs.
    VirtualFile goModFile = packageDirectory.findChild("go.mod");
    if (goModFile != null) {
      try {
        return importPathWithVersion.equals(GoUtil.findModuleName(VfsUtilCore.loadText(goModFile)));
      }
      catch (IOException e) {
        return false;
      }
    }
    return false;
  }

  private static List<GoPackage> findPackagesInContexts(@NotNull String importPath,
                                                        @NotNull List<VirtualFile> importPathContexts,
                                                        @NotNull PsiManager manager,
                                                        @Nullable Module module) {
    // limit(1) keeps only the first importable directory across all contexts, so the order of the
    // context list decides precedence. All packages in that one directory are returned.
    return findByRelativePath(importPath, importPathContexts)
      .filter(f -> GoImportReferenceSet.isImportableDirectory(f, module))
      .map(manager::findDirectory)
      .nonNull()
      .limit(1)
      .flatCollection(dir -> GoPackage.in(dir, module))
      .toList();
  }

  @NotNull
  private static StreamEx<VirtualFile> findByRelativePath(@NotNull String path, @NotNull List<VirtualFile> roots) {
    // Roots under which the relative path does not exist are dropped rather than failing the
    // lookup.
    return StreamEx.of(roots).map(context -> context.findFileByRelativePath(path)).nonNull();
  }

  @Override
  public ResolveResult[] resolve(@NotNull GoImportReference reference) {
    String partText = reference.getCanonicalText();
    if (reference.isFirst()) {
      // Taking the original file means completion copies resolve relative to the real file's
      // location.
      PsiDirectory directory = CompletionUtil.getOriginalOrSelf(reference.getElement()).getContainingFile().getParent();
      if (".".equals(partText)) {
        return directory != null ? new PsiElementResolveResult[]{new PsiElementResolveResult(directory)} : ResolveResult.EMPTY_ARRAY;
      }
      // ".." means the parent of the file's own directory. Both cases return an empty array when
      // no directory exists.
      if ("..".equals(partText)) {
        PsiDirectory grandParent = directory != null ? directory.getParentDirectory() : null;
        return grandParent != null ? new PsiElementResolveResult[]{new PsiElementResolveResult(grandParent)} : ResolveResult.EMPTY_ARRAY;
      }
    }
    else if (isVersionElement(partText)) {
      FileReferenceSet referenceSet = reference.getFileReferenceSet();
      // The text from the start of the first part to the end of this part is the import path up to
      // and including the version, e.g. "example.com/foo/v2".
      int startOffset = referenceSet.getReference(0).getRangeInElement().getStartOffset();
      int endOffset = reference.getRangeInElement().getEndOffset();

      String importPathWithVersion = referenceSet.getElement().getText().substring(startOffset, endOffset);
      // Not the first part, so index - 1 is valid. The preceding part must resolve to a directory
      // that can hold the go.mod.
      PsiFileSystemItem context = referenceSet.getReference(reference.getIndex() - 1).resolve();
      VirtualFile contextDirectory = context != null ? context.getVirtualFile() : null;
      // A real child directory named like the version takes precedence and is left to normal file
      // resolution. Otherwise the version part resolves to the same directory as its predecessor.
      if (contextDirectory != null && contextDirectory.findChild(partText) == null && isVersionedPackage(importPathWithVersion, contextDirectory)) {
        return new PsiElementResolveResult[]{new PsiElementResolveResult(context)};
      }
    }
    // Every other part gets null, unlike the empty array used when "." or ".." has no directory.
    return null;
  }

  @NotNull
  @Override
  public ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // Canonical path support follows whatever the SDK for this module reports.
    return ThreeState.fromBoolean(GoSdkService.getInstance(project).getSdk(module).supportsCanonicalPaths());
  }

  @NotNull
  @Override
  public ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    return ThreeState.YES;
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    // The fix receives the full import path string of the reference, not just the unresolved part.
    return Collections.singletonList(new GoGetPackageFix(reference.getFileReferenceSet().getPathString()));
  }

  @Nullable
  @Override
  public List<NotificationAction> getInstallPackageActions(@NotNull String importPath, @NotNull Project project, @NotNull Notification notification) {
    return Collections.singletonList(
      NotificationAction.createSimple(GoBundle.message("go.notification.add.to.gopath.action.text"), () -> {
        // The notification is expired before the package fetch starts, so the action cannot be
        // triggered twice from it.
        notification.expire();
        GoGetPackageFix.goGetPackage(project, null, importPath);
      })
    );
  }

  @NotNull
  private static TextRange findVersionElement(@NotNull String importPath) {
    // example.com/foo/bar/v2 -> (20, 22)
    int startOffset = importPath.lastIndexOf('/');
    int endOffset = importPath.length();
    // Segments are scanned right to left and the innermost version element wins. A path with no
    // '/' never enters the loop and yields an empty range, even for "v2".
    while (startOffset > -1) {
      CharSequence part = importPath.subSequence(startOffset + 1, endOffset);
      if (isVersionElement(part)) {
        return TextRange.create(startOffset + 1, endOffset);
      }
      // endOffset moves to the current slash, and the search for the next slash starts just before
      // it. A trailing slash gives an empty last segment, which is rejected by the length check.
      startOffset = importPath.lastIndexOf('/', (endOffset = startOffset) - 1);
    }

    return TextRange.EMPTY_RANGE;
  }

  private static boolean isVersionElement(@NotNull CharSequence element) {
    // major version suffixes v2, v3, ...; v0 and v1 don't count
    if (element.length() < 2 || element.charAt(0) != 'v' || element.charAt(1) == '0' || "v1".contentEquals(element)) {
      return false;
    }
    // Index 0 is the 'v', so only the remaining characters must be digits. For example "v10"
    // passes, "v2a" fails, and "v01" was already rejected by the leading-zero check.
    for (int j = 1; j < element.length(); j++) {
      if (!Character.isDigit(element.charAt(j))) {
        return false;
      }
    }
    return true;
  }
}
