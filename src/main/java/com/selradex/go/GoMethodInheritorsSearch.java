package com.selradex.go;

import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * The implementations of an interface method: the same-named methods of the types that implement
 * its interface.
 */
public class GoMethodInheritorsSearch extends QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters> {
  public GoMethodInheritorsSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameters, @NotNull Processor<? super GoNamedSignatureOwner> processor) {
    if (!parameters.isCheckDeep() || !(parameters.getElement() instanceof GoMethodSpec)) return;
    GoMethodSpec method = (GoMethodSpec)parameters.getElement();
    GoTypeSpec anInterface = PsiTreeUtil.getParentOfType(method, GoTypeSpec.class);
    if (anInterface == null) return;
    Set<GoNamedSignatureOwner> visited = ContainerUtil.newIdentityTroveSet();
    GoInheritorsSearch.processTypeSpec(parameters, spec -> {
      GoNamedSignatureOwner implementation = GoGotoUtil.getSameNamedMethodOfTypeSpec(method, spec);
      // The searched method, found again through an interface embedding (or an alias of) its own, is no implementation of itself.
      return implementation == null || implementation == method || !visited.add(implementation) || processor.process(implementation);
    }, anInterface);
  }
}
