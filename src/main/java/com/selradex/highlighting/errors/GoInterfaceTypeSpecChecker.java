/*
 * Reports spec errors for interface types through two entry points. The one taking the interface
 * type flags blank method names, then hands duplicate-member detection to the duplicate
 * inspection. The one taking a type spec that names an interface hands recursive-reference
 * detection to the recursive type inspection. Both wrap the annotation holder in an adapter, so
 * inspection code reports into this checker's holder.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoAnnotationHolderAdapter;
import com.selradex.inspections.GoDuplicateInspection;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.inspections.GoRecursiveTypeInspection;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoTypeSpec;
import com.intellij.util.containers.ContainerUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Performs all spec-related checks for interface types and interface type specs.
 */
public class GoInterfaceTypeSpecChecker extends GoSpecCheckerBase<GoInterfaceType> {

  public GoInterfaceTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoInterfaceType interfaceType) {
    checkBlankMethods(interfaceType);
    GoDuplicateInspection.processDuplicates(interfaceType, new GoDuplicatesSearch.InterfaceScopeSearch(), new GoAnnotationHolderAdapter(myHolder));
  }

  public void check(@NotNull GoTypeSpec interfaceTypeSpec) {
    // Callers must pass only a type spec whose type is an interface, and this assertion enforces
    // that only when assertions are enabled.
    assert interfaceTypeSpec.getSpecType().getType() instanceof GoInterfaceType;
    GoRecursiveTypeInspection.checkHasRecursiveReference(interfaceTypeSpec, new GoAnnotationHolderAdapter(myHolder));
  }

  // "go.error.annotator.method.name.in.interface.cannot.be.blank"
  private void checkBlankMethods(@NotNull GoInterfaceType interfaceType) {
    // Each blank method gets its own error on its identifier, and requireNonNull throws if a blank
    // method has no identifier element.
    for (GoMethodSpec method : ContainerUtil.filter(interfaceType.getMethods(), m -> m.isBlank())) {
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.method.name.in.interface.cannot.be.blank");
      myHolder.newErrorAnnotation(Objects.requireNonNull(method.getIdentifier()), message).create();
    }
  }
}
