/*
 * A string-keyed stub index over GoTypeSpec elements. find(name) is a direct lookup.
 * find(typeSpec) keeps only specs whose declared type resolves to the given type spec. findAll
 * follows name links transitively: for each spec found under a name, it also looks up the specs
 * stored under that spec's own name. It stops on names it has already seen.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeAliasIndex extends StringStubIndexExtension<GoTypeSpec> {
  public static final StubIndexKey<String, GoTypeSpec> KEY = StubIndexKey.createIndexKey("go.typeSpec.redeclared");

  @Override
  public int getVersion() {
    // Raising this number makes the platform rebuild the index.
    return 69;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoTypeSpec> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<GoTypeSpec> findAll(@NotNull String name,
                                               @NotNull Project project,
                                               @NotNull GlobalSearchScope scope) {
    Set<GoTypeSpec> result = new HashSet<>();
    // Example: if key "A" yields a spec named B, and "B" yields a spec named C, and "C" yields
    // another spec named B, then B is not searched again. The result is {B, C}.
    findAllInner(name, project, scope, new HashSet<>(), result);
    return result;
  }

  private static void findAllInner(@Nullable String name,
                                   @NotNull Project project,
                                   @NotNull GlobalSearchScope scope,
                                   @NotNull Set<String> processedNames, 
                                   @NotNull Set<GoTypeSpec> result) {
    // Set.add returns false for a name already processed, which ends cycles between specs. Unnamed
    // specs are skipped.
    if (name == null || !processedNames.add(name)) return;
    for (GoTypeSpec spec : find(name, project, scope)) {
      result.add(spec);
      findAllInner(spec.getName(), project, scope, processedNames, result);
    }
  }

  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull String name,
                                            @NotNull Project project,
                                            @Nullable GlobalSearchScope scope) {
    return StubIndex.getElements(KEY, name, project, scope, GoTypeSpec.class);
  }

  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull GoTypeSpec typeSpec,
                                            @Nullable GlobalSearchScope scope,
                                            @Nullable PsiElement context) {
    String name = typeSpec.getName();
    if (name == null) return ContainerUtil.emptyList();
    return ContainerUtil.filter(find(name, typeSpec.getProject(), scope),
                                spec -> {
                                  // A spec may have no resolvable type node, so null is checked
                                  // before resolving.
                                  GoType type = spec.getSpecType().getType();
                                  // Identity comparison keeps only specs whose type resolves to
                                  // this very declaration, not to another type with the same name.
                                  return type != null && type.resolve(context) == typeSpec;
                                });
  }
}
