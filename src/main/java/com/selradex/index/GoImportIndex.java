/*
 * Builds an IntelliJ file-based index over Go files that links each import path to its alias and
 * each named alias to its import path, then answers lookups in both directions. The indexer parses
 * a file's text into imports and writes both kinds of entry into one key space, told apart by a
 * one-letter prefix on the key. The static lookups rebuild the prefixed key and ask FileBasedIndex
 * for the values stored under it in a scope. The getAll methods scan every key and keep only those
 * with the wanted prefix.
 */
package com.selradex.index;

import com.selradex.GoFileType;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.properties.GoFilePropertiesParser;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportIndex extends FileBasedIndexExtension<String, String> {
  public static final ID<String, String> KEY = ID.create("go.import");
  /**
   * The prefixes keep alias keys and import path keys apart in one index: alias "f" becomes key
   * "af" and path "fmt" becomes key "pfmt".
   */
  private static final String ALIAS_PREFIX = "a";
  private static final String IMPORT_PATH_PREFIX = "p";

  @NotNull
  @Override
  public ID<String, String> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return file -> FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @NotNull
  @Override
  public DataIndexer<String, String, FileContent> getIndexer() {
    return new DataIndexer<String, String, FileContent>() {
      @NotNull
      @Override
      public Map<String, String> map(@NotNull FileContent inputData) {
        Map<String, String> result = new HashMap<>();
        // A file maps each key to one value, so if two imports produce the same key, the later put
        // replaces the earlier one.
        for (GoImport goImport : new GoFilePropertiesParser().parseImports(inputData.getContentAsText())) {
          String alias = goImport.getAlias();
          String importPath = goImport.getImportPath();
          if (StringUtil.isNotEmpty(importPath)) {
            // The value is the alias, or the empty string when there is none, so that a value is
            // always stored.
            result.put(createImportPathKey(importPath), StringUtil.notNullize(alias));
            // The "_" and "." aliases are only recorded as values under a path key; they never
            // become alias keys of their own.
            if (StringUtil.isNotEmpty(alias) && !alias.equals("_") && !alias.equals(".")) {
              result.put(createAliasKey(alias), importPath);
            }
          }
        }
        return result;
      }
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<String> getValueExternalizer() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  /**
   * The platform rebuilds the stored data when this number changes, so raise it whenever the key
   * layout or the output of map changes.
   */
  @Override
  public int getVersion() {
    return 6;
  }

  /**
   * Passes each import path stored under the alias, in every file in scope, to the processor; the
   * result is false if the processor stopped the walk early.
   */
  public static boolean processImportPathsByAlias(@NotNull GlobalSearchScope scope,
                                                  @NotNull String alias,
                                                  @NotNull FileBasedIndex.ValueProcessor<? super String> importPathProcessor) {
    return FileBasedIndex.getInstance().processValues(KEY, createAliasKey(alias), null, importPathProcessor, scope);
  }

  @NotNull
  public static Set<String> getAliasesByImportPath(@NotNull GlobalSearchScope scope, @NotNull String importPath) {
    Set<String> result = new HashSet<>();
    // Imports without an alias reach this lambda as null and are dropped, so the set holds only
    // real aliases, which can include "_" and ".".
    processAliasesByImportPath(scope, importPath, (file, alias) -> {
      ContainerUtil.addIfNotNull(result, alias);
      return true;
    });
    return result;
  }

  @NotNull
  public static Set<String> getImportPathsByAlias(@NotNull GlobalSearchScope scope, @NotNull String alias) {
    Set<String> result = new HashSet<>();
    FileBasedIndex.getInstance().processValues(KEY, createAliasKey(alias), null, (file, importPath) -> {
      result.add(importPath);
      return true;
    }, scope);
    return result;
  }

  public static boolean processAliasesByImportPath(@NotNull GlobalSearchScope scope,
                                                   @NotNull String importPath,
                                                   @NotNull FileBasedIndex.ValueProcessor<? super String> aliasProcessor) {
    // nullize turns the empty string stored for a missing alias back into null before the caller's
    // processor sees it.
    return FileBasedIndex.getInstance().processValues(KEY, createImportPathKey(importPath), null, (file, alias) ->
      aliasProcessor.process(file, StringUtil.nullize(alias)), scope);
  }

  @NotNull
  public static Set<String> getAllAliases(@NotNull Project project) {
    Set<String> result = new HashSet<>();
    // Path keys also come back from getAllKeys; getAlias returns null for them, and addIfNotNull
    // skips that null.
    for (String key : FileBasedIndex.getInstance().getAllKeys(KEY, project)) {
      ContainerUtil.addIfNotNull(result, getAlias(key));
    }
    return result;
  }

  @NotNull
  public static Collection<String> getAllImportPaths(@NotNull Project project) {
    Set<String> result = new HashSet<>();
    for (String key : FileBasedIndex.getInstance().getAllKeys(KEY, project)) {
      ContainerUtil.addIfNotNull(result, getImportPath(key));
    }
    return result;
  }

  @NotNull
  private static String createAliasKey(@NotNull String alias) {
    return ALIAS_PREFIX + alias;
  }

  @NotNull
  private static String createImportPathKey(@NotNull String importPath) {
    return IMPORT_PATH_PREFIX + importPath;
  }

  @Nullable
  private static String getImportPath(@NotNull String key) {
    // For example, key "pfmt" yields "fmt", while an alias key such as "af" yields null.
    return key.startsWith(IMPORT_PATH_PREFIX) ? StringUtil.trimStart(key, IMPORT_PATH_PREFIX) : null;
  }

  @Nullable
  private static String getAlias(@NotNull String key) {
    // For example, key "af" yields "f", while a path key such as "pfmt" yields null.
    return key.startsWith(ALIAS_PREFIX) ? StringUtil.trimStart(key, ALIAS_PREFIX) : null;
  }
}
