// Host stand-in (stubs/): the file-based indexes: plain in-memory maps filled by the registered
// indexers (plugin.xml fileBasedIndex, and the host's own IdIndex) over the indexable files: those
// under the project's directory and the roots the plug-in's indexedRootsProviders add. Each file is
// indexed when a lookup first needs it and again once its stamp changed.
package com.intellij.util.indexing;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.cache.impl.id.IdIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex() {};
  private final Map<ID<?, ?>, Map<VirtualFile, Indexed<?>>> myData = new ConcurrentHashMap<>();
  /** The files under each added root; the roots (the SDK, libraries) are taken as unchanging. */
  private final Map<VirtualFile, List<VirtualFile>> myRootFiles = new ConcurrentHashMap<>();
  private List<FileBasedIndexExtension<?, ?>> myExtensions;

  public interface InputFilter {
    boolean acceptInput(@NotNull VirtualFile file);
  }

  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(@NotNull VirtualFile file, V value);
  }

  private static final class Indexed<T> {
    final Object stamp;
    final T data;

    Indexed(Object stamp, T data) {
      this.stamp = stamp;
      this.data = data;
    }
  }

  @NotNull public static FileBasedIndex getInstance() { return INSTANCE; }

  @NotNull
  public <K> Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project) {
    Set<K> keys = new LinkedHashSet<>();
    iterateIndexableFiles(project, file -> {
      keys.addAll(getFileData(indexId, file, project).keySet());
      return true;
    });
    return keys;
  }

  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @Nullable VirtualFile inFile,
                                      @NotNull ValueProcessor<? super V> processor, @NotNull GlobalSearchScope filter) {
    for (Map.Entry<VirtualFile, Project> entry : getFilesInScope(filter).entrySet()) {
      VirtualFile file = entry.getKey();
      if (inFile != null && !inFile.equals(file)) continue;
      Map<K, V> data = getFileData(indexId, file, entry.getValue());
      if (data.containsKey(dataKey) && !processor.process(file, data.get(dataKey))) return false;
    }
    return true;
  }

  /** What the index maps the file to; empty when the index's input filter does not take the file. */
  @SuppressWarnings("unchecked")
  @NotNull
  public <K, V> Map<K, V> getFileData(@NotNull ID<K, V> indexId, @NotNull VirtualFile file, @NotNull Project project) {
    FileBasedIndexExtension<K, V> extension = (FileBasedIndexExtension<K, V>)getExtension(indexId);
    if (!extension.getInputFilter().acceptInput(file)) return Collections.emptyMap();
    Map<VirtualFile, Indexed<?>> files = myData.computeIfAbsent(indexId, id -> new ConcurrentHashMap<>());
    Object stamp = FileContentImpl.stamp(file);
    Indexed<?> indexed = files.get(file);
    if (indexed == null || !indexed.stamp.equals(stamp)) {
      indexed = new Indexed<>(stamp, extension.getIndexer().map(new FileContentImpl(file, project)));
      files.put(file, indexed);
    }
    return (Map<K, V>)indexed.data;
  }

  @NotNull
  private synchronized FileBasedIndexExtension<?, ?> getExtension(@NotNull ID<?, ?> indexId) {
    if (myExtensions == null) {
      myExtensions = new ArrayList<>(PluginManagerCore.<FileBasedIndexExtension<?, ?>>getExtensions("com.intellij.fileBasedIndex"));
      myExtensions.add(new IdIndex());
    }
    for (FileBasedIndexExtension<?, ?> extension : myExtensions) {
      if (extension.getName() == indexId) return extension;
    }
    throw new IllegalArgumentException("No index registered as " + indexId);
  }

  /**
   * Stand-in helper: the indexable files of the project, without the files of hidden directories
   * (names starting with a dot, as .git) and of linked ones; stops when the processor answers false.
   */
  public boolean iterateIndexableFiles(@NotNull Project project, @NotNull Processor<? super VirtualFile> processor) {
    List<VirtualFile> files = new ArrayList<>();
    VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null) collect(baseDir, files);
    for (IndexableSetContributor contributor : PluginManagerCore.<IndexableSetContributor>getExtensions("com.intellij.indexedRootsProvider")) {
      for (VirtualFile root : contributor.getAdditionalProjectRootsToIndex(project)) {
        if (baseDir == null || !root.getPath().startsWith(baseDir.getPath() + "/")) {
          files.addAll(myRootFiles.computeIfAbsent(root, r -> collect(r, new ArrayList<>())));
        }
      }
    }
    for (VirtualFile file : files) {
      if (!processor.process(file)) return false;
    }
    return true;
  }

  /**
   * Stand-in helper: the indexable files the scope contains, each with the project it was found
   * in: the scope's project's, or without one those of every open project.
   */
  @NotNull
  public Map<VirtualFile, Project> getFilesInScope(@NotNull GlobalSearchScope scope) {
    Map<VirtualFile, Project> result = new LinkedHashMap<>();
    Project scopeProject = scope.getProject();
    for (Project project : scopeProject != null ? new Project[]{scopeProject} : ProjectManager.getInstance().getOpenProjects()) {
      iterateIndexableFiles(project, file -> {
        if (scope.contains(file)) result.putIfAbsent(file, project);
        return true;
      });
    }
    return result;
  }

  private static List<VirtualFile> collect(@NotNull VirtualFile dir, @NotNull List<VirtualFile> files) {
    for (VirtualFile child : dir.getChildren()) {
      if (!child.isDirectory()) files.add(child);
      else if (!child.getName().startsWith(".") && !Files.isSymbolicLink(child.toNioPath())) collect(child, files);
    }
    return files;
  }
}
