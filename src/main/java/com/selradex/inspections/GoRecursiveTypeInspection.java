package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface types that embed themselves, directly or through other interfaces.
 */
public final class GoRecursiveTypeInspection {
  private GoRecursiveTypeInspection() {
  }

  /**
   * Reports the spec on its name when a chain of embedded interfaces leads back to it, naming the
   * chain: "I refers to J refers to I".
   */
  public static void checkHasRecursiveReference(@NotNull GoTypeSpec spec, @NotNull GoProblemsHolder holder) {
    List<GoTypeSpec> path = new ArrayList<>();
    if (spec.getIdentifier() == null || !leadsTo(spec, spec, path, new HashSet<>())) return;
    path.add(0, spec);
    String chain = path.stream().map(GoTypeSpec::getName).collect(Collectors.joining(" refers to "));
    holder.registerProblem(spec.getIdentifier(), GoInspectionMessageWithI18n.message("go.inspection.problem.invalid.recursive.type", spec.getName(), chain));
  }

  /**
   * Whether an interface embedded in from, or further down, is target; path gets the specs on the way.
   */
  private static boolean leadsTo(@NotNull GoTypeSpec from, @NotNull GoTypeSpec target, @NotNull List<GoTypeSpec> path, @NotNull Set<GoTypeSpec> seen) {
    if (!seen.add(from)) return false;
    GoSpecType specType = from.getSpecType();
    if (specType == null || !(specType.getType() instanceof GoInterfaceType)) return false;
    for (GoMethodSpec method : ((GoInterfaceType)specType.getType()).getMethodSpecList()) {
      GoTypeSpec embedded = resolve(method.getTypeReferenceExpression());
      if (embedded == null) continue;
      path.add(embedded);
      if (embedded.equals(target) || leadsTo(embedded, target, path, seen)) return true;
      path.remove(path.size() - 1);
    }
    return false;
  }

  @Nullable
  private static GoTypeSpec resolve(@Nullable GoTypeReferenceExpression reference) {
    Object target = reference != null ? reference.resolve() : null;
    return target instanceof GoTypeSpec ? (GoTypeSpec)target : null;
  }
}
