/*
 * Lists the interface method specs a method declaration implements. It resolves the method's
 * receiver type, then lets GoGotoSuperHandler.GoSuperSearch.processMethodOwners visit candidate
 * interfaces for that type, giving it the method as a one-element list to match. For each
 * interface it picks the spec named like the method.
 */
package com.selradex.go;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

/**
 * The interface methods a method declaration implements: the same-named method specs of the
 * interfaces its receiver type implements that have a method of its name and arity.
 */
public class GoSuperMethodSearch extends QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters> {
  /**
   * The class has no fields, so one shared instance serves all callers.
   */
  public static final GoSuperMethodSearch GO_SUPER_METHOD_SEARCH = new GoSuperMethodSearch();

  private GoSuperMethodSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameters, @NotNull Processor<? super GoNamedSignatureOwner> processor) {
    // isValid drops an element that was deleted or reparsed after the search was requested.
    if (!(parameters.getElement() instanceof GoMethodDeclaration) || !parameters.getElement().isValid()) return;
    GoMethodDeclaration method = (GoMethodDeclaration)parameters.getElement();
    GoTypeSpec spec = method.resolveTypeSpec();
    if (spec == null) return;
    Set<GoNamedSignatureOwner> visited = ContainerUtil.newIdentityTroveSet();
    GoGotoSuperHandler.GoSuperSearch.processMethodOwners(parameters, anInterface -> {
      GoNamedSignatureOwner superMethod = GoGotoUtil.getSameNamedMethodOfTypeSpec(method, anInterface);
      // An interface reached twice yields the same spec, which the identity set reports only once;
      // a false from the processor stops the walk.
      return superMethod == null || !visited.add(superMethod) || processor.process(superMethod);
    }, spec, Collections.singletonList(method));
  }
}
