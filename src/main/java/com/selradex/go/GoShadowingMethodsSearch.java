/*
 * Walks the embedding graph breadth-first, starting from the receiver type of a method. Each type
 * the inheritance index finds to embed a queued type is examined once. Its same-named methods go
 * to the processor, and the type is then queued so that types embedding it are searched too. The
 * scope is fixed once, up front, from the receiver type's visibility and narrowed by the caller's
 * scope when needed.
 */
package com.selradex.go;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.stubs.index.GoTypeSpecInheritanceIndex;
import com.selradex.util.GoUtil;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

/**
 * The methods that shadow a method declaration: same-named methods declared on the struct types
 * that embed its receiver type, directly or through other embedding types.
 */
public class GoShadowingMethodsSearch extends QueryExecutorBase<GoMethodDeclaration, DefinitionsScopedSearch.SearchParameters> {
  /**
   * The class has no fields, so this one instance serves all callers; the constructor is private.
   */
  public static final GoShadowingMethodsSearch SHADOWING_METHODS_SEARCH = new GoShadowingMethodsSearch();

  private GoShadowingMethodsSearch() {
    // Passing true asks QueryExecutorBase to run processQuery inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameters, @NotNull Processor<? super GoMethodDeclaration> processor) {
    if (!(parameters.getElement() instanceof GoMethodDeclaration)) return;
    GoMethodDeclaration method = (GoMethodDeclaration)parameters.getElement();
    GoTypeSpec spec = method.resolveTypeSpec();
    if (spec == null) return;
    // An unexported type can only be embedded by name in its own package.
    GlobalSearchScope scope = GoGotoUtil.intersectIfNeeded(parameters, spec.isPublic() ? GoUtil.goPathUseScope(spec)
                                                                                       : GoPackageUtil.packageScope(spec.getContainingFile()));
    // Identity set: a type reachable along several embedding paths, or through a cycle of
    // embeddings, is examined only once, which also keeps the loop finite.
    Set<GoTypeSpec> visited = ContainerUtil.newIdentityTroveSet();
    Deque<GoTypeSpec> queue = new ArrayDeque<>();
    queue.add(spec);
    visited.add(spec);
    while (!queue.isEmpty()) {
      // The starting receiver type is passed as the last argument on every lookup, whichever
      // queued type is being expanded.
      for (GoTypeSpec embedding : GoTypeSpecInheritanceIndex.find(queue.poll(), scope, spec)) {
        ProgressManager.checkCanceled();
        if (!visited.add(embedding)) continue;
        for (GoMethodDeclaration m : GoPsiImplUtil.getMethodDeclarations(embedding)) {
          // A false from the processor ends the whole search, not just the scan of this type's
          // methods.
          if (GoPsiUtil.isSameNamedMethod(method, m, true) && !processor.process(m)) return;
        }
        // Queued even when it declared a same-named method, so with T embedded in B and B embedded
        // in A, A is still found through B.
        queue.add(embedding);
      }
    }
  }
}
