package com.selradex.stubs.index;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Struct type specs by the names of the types they embed: `type B struct { *A }` is found under
 * "A".
 */
public class GoTypeSpecInheritanceIndex extends StringStubIndexExtension<GoTypeSpec> {
  public static final StubIndexKey<String, GoTypeSpec> KEY = StubIndexKey.createIndexKey("go.type.spec.inheritance");

  @Override
  public int getVersion() {
    return 70;
  }

  @NotNull
  @Override
  public StubIndexKey<String, GoTypeSpec> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull String name, @NotNull Project project, @Nullable GlobalSearchScope scope) {
    return StubIndex.getElements(KEY, name, project, scope, GoTypeSpec.class);
  }

  /**
   * The specs that embed this exact typeSpec: a same-named embedded type elsewhere does not count.
   * Embedded names are resolved in the caller's context.
   */
  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull GoTypeSpec typeSpec, @Nullable GlobalSearchScope scope, @Nullable PsiElement context) {
    String name = typeSpec.getName();
    if (name == null) return Collections.emptyList();
    return ContainerUtil.filter(find(name, typeSpec.getProject(), scope),
                                spec -> ContainerUtil.exists(getEmbeddedTypes(spec), type -> type.resolve(context) == typeSpec));
  }

  /**
   * The types a struct spec embeds, with a pointer taken off: for `struct { A; *pkg.B }`, A and
   * pkg.B.
   */
  @NotNull
  public static List<GoType> getEmbeddedTypes(@NotNull GoTypeSpec spec) {
    GoSpecType specType = spec.getSpecType();
    GoType type = specType != null ? specType.getType() : null;
    if (!(type instanceof GoStructType)) return Collections.emptyList();
    List<GoNamedElement> fields = ((GoStructType)type).getFieldDefinitions();
    List<GoType> result = new ArrayList<>();
    for (GoNamedElement field : fields != null ? fields : Collections.<GoNamedElement>emptyList()) {
      if (!(field instanceof GoAnonymousFieldDefinition)) continue;
      GoType embedded = ((GoAnonymousFieldDefinition)field).getType();
      if (embedded instanceof GoPointerType) embedded = ((GoPointerType)embedded).getType();
      ContainerUtil.addIfNotNull(result, embedded);
    }
    return result;
  }
}
