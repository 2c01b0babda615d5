/*
 * Checks interface types for blank method names, duplicate members within the interface and
 * recursive type references. Blank names are reported straight to the holder; the duplicate and
 * recursion checks are inspection routines that write through one adapter wrapped around it.
 * Recursion is checked only when the interface is the type in a type declaration.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoAnnotationHolderAdapter;
import com.selradex.inspections.GoDuplicateInspection;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.inspections.GoRecursiveTypeInspection;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

public class GoInterfaceTypeSpecChecker extends GoSpecCheckerBase<GoInterfaceType> {
  public GoInterfaceTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoInterfaceType interfaceType) {
    checkBlankMethods(interfaceType);

    GoAnnotationHolderAdapter holderAdapter = new GoAnnotationHolderAdapter(myHolder);
    GoDuplicateInspection.processDuplicates(interfaceType, new GoDuplicatesSearch.InterfaceScopeSearch(), holderAdapter);
    checkHasRecursiveReference(interfaceType, holderAdapter);
  }

  private void checkBlankMethods(@NotNull GoInterfaceType interfaceType) {
    // notNull asserts that a blank method still has an identifier to attach the error to.
    for (GoMethodSpec method : ContainerUtil.filter(interfaceType.getMethods(), m -> m.isBlank())) {
      myHolder.createErrorAnnotation((PsiElement)ObjectUtils.notNull(method.getIdentifier()), 
                                     GoInspectionMessage.message("Method name in interface cannot be blank"));
    }
  }

  private static void checkHasRecursiveReference(@NotNull GoInterfaceType interfaceType, @NotNull GoAnnotationHolderAdapter holderAdapter) {
    // Walks up two parents, from interface to spec type to type spec, as in type T interface{...};
    // an interface literal used elsewhere, e.g. as a parameter type, has no such parents and is
    // skipped.
    GoSpecType specType = ObjectUtils.tryCast(interfaceType.getParent(), GoSpecType.class);
    GoTypeSpec typeSpec = ObjectUtils.doIfNotNull(specType, st -> ObjectUtils.tryCast(st.getParent(), GoTypeSpec.class));
    if (typeSpec != null) {
      GoRecursiveTypeInspection.checkHasRecursiveReference(typeSpec, holderAdapter);
    }
  }
}
