// Host stand-in (stubs/): the stub indexes: plain in-memory maps from the keys of the registered
// stub indexes (plugin.xml stubIndex) to elements, filled by the language's stub indexer
// (lang.stubIndexer) over the indexable files (see FileBasedIndex). A file is indexed when a lookup
// first needs it, and again once its stamp changed, on a PSI of its own that is let go afterwards;
// the index keeps where each element stands and finds it again in the file's PSI on lookup.
package com.intellij.psi.stubs;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContentImpl;
import com.intellij.util.indexing.IdFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex() {};
  private final Map<VirtualFile, FileStubs> myFiles = new ConcurrentHashMap<>();
  private Set<StubIndexKey<?, ?>> myRegisteredKeys;

  /** Where an element stands in its file. */
  private static final class Location {
    final Class<?> type;
    final int offset;
    final int length;

    Location(PsiElement element) {
      type = element.getClass();
      offset = element.getTextRange().getStartOffset();
      length = element.getTextLength();
    }

    @Nullable PsiElement find(@NotNull PsiFile file) {
      if (type.isInstance(file)) return file.getTextLength() == length ? file : null;
      for (PsiElement e = file.findElementAt(offset); e != null && e != file && e.getTextRange().getStartOffset() == offset; e = e.getParent()) {
        if (e.getClass() == type && e.getTextLength() == length) return e;
      }
      return null;
    }
  }

  private static final class FileStubs {
    final Object stamp;
    final Map<StubIndexKey<?, ?>, Map<Object, List<Location>>> data = new HashMap<>();

    FileStubs(Object stamp) { this.stamp = stamp; }
  }

  @NotNull
  public static <K, Psi extends PsiElement> Collection<Psi> getElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key,
                                                                        @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                                        @NotNull Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    processElements(indexKey, key, project, scope, null, requiredClass, result::add);
    return result;
  }

  public static <K, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key,
                                                                    @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                                    @NotNull Class<Psi> requiredClass,
                                                                    @NotNull Processor<? super Psi> processor) {
    return processElements(indexKey, key, project, scope, null, requiredClass, processor);
  }

  /** Elements of the files in the scope (and the filter) stored under the key, in file order. */
  public static <K, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key,
                                                                    @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                                    @Nullable IdFilter idFilter, @NotNull Class<Psi> requiredClass,
                                                                    @NotNull Processor<? super Psi> processor) {
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : INSTANCE.indexedFiles(project, scope, idFilter)) {
      Map<Object, List<Location>> data = INSTANCE.myFiles.get(file).data.get(indexKey);
      List<Location> locations = data != null ? data.get(key) : null;
      if (locations == null) continue;
      PsiFile psiFile = manager.findFile(file);
      if (psiFile == null) continue;
      for (Location location : locations) {
        // The element is found again by its class, start offset and length rather than read from a
        // stored stub as in the platform; when the current PSI has no such element, find gives
        // null, isInstance fails on it and the entry is skipped.
        PsiElement element = location.find(psiFile);
        if (requiredClass.isInstance(element) && !processor.process(requiredClass.cast(element))) return false;
      }
    }
    return true;
  }

  /** The files of the project in the scope and filter that a stub indexer takes, indexed now where needed. */
  @NotNull
  private List<VirtualFile> indexedFiles(@NotNull Project project, @Nullable GlobalSearchScope scope, @Nullable IdFilter idFilter) {
    Map<Language, LanguageStubIndexer> indexers = new HashMap<>();
    List<VirtualFile> files = new ArrayList<>();
    FileBasedIndex.getInstance().iterateIndexableFiles(project, file -> {
      if ((scope == null || scope.contains(file)) && (idFilter == null || idFilter.containsFile(file)) && indexer(file, indexers) != null) {
        files.add(file);
      }
      return true;
    });
    PsiManagerImpl manager = (PsiManagerImpl)PsiManager.getInstance(project);
    Set<StubIndexKey<?, ?>> registeredKeys = registeredKeys();
    files.parallelStream().forEach(file -> {
      Object stamp = FileContentImpl.stamp(file);
      FileStubs stubs = myFiles.get(file);
      if (stubs != null && stubs.stamp.equals(stamp)) return;
      FileStubs fresh = new FileStubs(stamp);
      PsiFile psiFile = manager.createFile(file, false);
      if (psiFile != null) indexer(file, indexers).indexFile(psiFile, new IndexSink() {
        @Override
        public <Key, Psi extends PsiElement> void occurrence(@NotNull StubIndexKey<Key, Psi> indexKey, @NotNull Key value, @NotNull Psi element) {
          if (registeredKeys.contains(indexKey)) {
            fresh.data.computeIfAbsent(indexKey, k -> new HashMap<>()).computeIfAbsent(value, v -> new ArrayList<>()).add(new Location(element));
          }
        }
      });
      myFiles.put(file, fresh);
    });
    return files;
  }

  @Nullable
  private static LanguageStubIndexer indexer(@NotNull VirtualFile file, @NotNull Map<Language, LanguageStubIndexer> indexers) {
    FileType type = file.getFileType();
    if (!(type instanceof LanguageFileType)) return null;
    Language language = ((LanguageFileType)type).getLanguage();
    synchronized (indexers) {
      return indexers.computeIfAbsent(language, l -> PluginManagerCore.forLanguage("com.intellij.lang.stubIndexer", l));
    }
  }

  @NotNull
  private synchronized Set<StubIndexKey<?, ?>> registeredKeys() {
    if (myRegisteredKeys == null) {
      Set<StubIndexKey<?, ?>> keys = new HashSet<>();
      for (StubIndexExtension<?, ?> extension : PluginManagerCore.<StubIndexExtension<?, ?>>getExtensions("com.intellij.stubIndex")) {
        keys.add(extension.getKey());
      }
      myRegisteredKeys = Collections.unmodifiableSet(keys);
    }
    return myRegisteredKeys;
  }
}
