/*
 * A string-keyed stub index over GoMethodSpec elements. The first find() returns everything stored
 * under a key, optionally limited to a scope. The second find() looks up by a type spec's name,
 * then keeps only the method specs whose type reference resolves to that exact type spec. Together
 * they map a type to method specs tied to it by name and resolution.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodSpecInheritanceIndex extends StringStubIndexExtension<GoMethodSpec> {
  public static final StubIndexKey<String, GoMethodSpec> KEY = StubIndexKey.createIndexKey("go.method.spec.inheritance");

  @Override
  public int getVersion() {
    // The platform rebuilds the index when this number changes, so raise it whenever the stored
    // keys or stub format change.
    return 70;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoMethodSpec> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<GoMethodSpec> find(@NotNull String name,
                                              @NotNull Project project,
                                              @Nullable GlobalSearchScope scope) {
    // A null scope is accepted here and passed straight to StubIndex.getElements.
    return StubIndex.getElements(KEY, name, project, scope, GoMethodSpec.class);
  }

  @NotNull
  public static Collection<GoMethodSpec> find(@NotNull GoTypeSpec typeSpec,
                                              @Nullable GlobalSearchScope scope,
                                              @Nullable PsiElement context) {
    String name = typeSpec.getName();
    // A type spec without a name cannot be matched to any key, so the result is empty.
    if (name == null) return Collections.emptyList();
    return ContainerUtil.filter(find(name, typeSpec.getProject(), scope),
                                methodSpec -> {
                                  GoTypeReferenceExpression ref = methodSpec.getTypeReferenceExpression();
                                  // Same-named types from different places share a key. The
                                  // identity check against typeSpec drops entries whose reference
                                  // cannot be resolved or resolves to another type. Resolution
                                  // runs in a context built from the caller's context element.
                                  return ref != null && ref.resolve(GoPsiImplUtil.createContextOnElement(context)) == typeSpec;
                                });
  }
}
