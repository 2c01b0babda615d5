/*
 * Stores each top-level function declaration under its name, as the stub indexer records it.
 * Lookups by name run within a scope, optionally narrowed by an IdFilter such as the production
 * filter that leaves out *_test.go files.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoFunctionDeclaration;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.indexing.IdFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top-level functions by name.
 */
public class GoFunctionIndex extends StringStubIndexExtension<GoFunctionDeclaration> {
  public static final StubIndexKey<String, GoFunctionDeclaration> KEY = StubIndexKey.createIndexKey("go.function");

  @Override
  public int getVersion() {
    // The version is part of the stored index format; changing what goes under KEY needs a higher
    // number so the stored data is rebuilt.
    return 70;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoFunctionDeclaration> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<GoFunctionDeclaration> find(@NotNull String name,
                                                       @NotNull Project project,
                                                       @Nullable GlobalSearchScope scope,
                                                       @Nullable IdFilter idFilter) {
    List<GoFunctionDeclaration> result = new ArrayList<>();
    // result::add on an ArrayList returns true, so the walk is never stopped and every match in
    // scope and filter is collected; no match gives an empty list.
    StubIndex.processElements(KEY, name, project, scope, idFilter, GoFunctionDeclaration.class, result::add);
    return result;
  }
}
