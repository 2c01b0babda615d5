package com.selradex.stubs.index;

import com.selradex.psi.GoMethodDeclaration;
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
 * Methods by their receiver's base type, qualified by the package name of the file: `func (p
 * *Person) String()` in package main is found under "main.Person" (under "Person" without a
 * package clause).
 */
public class GoMethodIndex extends StringStubIndexExtension<GoMethodDeclaration> {
  public static final StubIndexKey<String, GoMethodDeclaration> KEY = StubIndexKey.createIndexKey("go.method");

  @Override
  public int getVersion() {
    return 70;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoMethodDeclaration> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<GoMethodDeclaration> find(@NotNull String name,
                                                     @NotNull Project project,
                                                     @Nullable GlobalSearchScope scope,
                                                     @Nullable IdFilter idFilter) {
    List<GoMethodDeclaration> result = new ArrayList<>();
    StubIndex.processElements(KEY, name, project, scope, idFilter, GoMethodDeclaration.class, result::add);
    return result;
  }
}
