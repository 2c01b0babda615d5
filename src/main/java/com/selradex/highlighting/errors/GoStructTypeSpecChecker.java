/*
 * Checks each embedded field of a struct type against Go's rule that it be a type name or a
 * pointer to one. A field not written as a type name is reported, with a quick fix that creates a
 * wrapper type offered only outside batch mode. Otherwise the declared type is resolved through
 * aliases and its underlying type inspected. An underlying pointer, or a pointer to an interface,
 * is reported with a fix that deletes the pointer.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoCreateWrapperTypeQuickFix;
import com.selradex.quickfix.GoDeletePointerQuickFix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStructTypeSpecChecker extends GoSpecCheckerBase<GoStructType> {
  public GoStructTypeSpecChecker(@NotNull GoAnnotationHolder holder) {super(holder);}

  @Override
  public void check(@NotNull GoStructType structType) {
    for (GoFieldDeclaration field : structType.getFieldDeclarationList()) {
      GoAnonymousFieldDefinition anonymousField = field.getAnonymousFieldDefinition();
      if (anonymousField != null) checkEmbeddedType(anonymousField);
    }
  }

  private void checkEmbeddedType(@NotNull GoAnonymousFieldDefinition anonymousField) {
    // Without a type reference the embedded type is not written as a type name, which the spec
    // forbids.
    if (anonymousField.getTypeReferenceExpression() == null) {
      GoType fieldType = anonymousField.getRawType();
      String typeText = fieldType.getPresentationText();
      myHolder.createErrorAnnotation(anonymousField, GoInspectionMessage.message("Invalid type %s: must be typeName or *typeName", typeText),
                                     myHolder.getOriginalHolder().isBatchMode() ?
                                     null :
                                     fixes(new GoCreateWrapperTypeQuickFix(fieldType)));
      return;
    }

    GoType unwrappedType = getTypeUnwrappingAlias(anonymousField);
    boolean isPointer = unwrappedType instanceof GoPointerType;
    // For `*T` the remaining checks apply to T; otherwise they apply to the type itself.
    GoType actualType = isPointer ? ((GoPointerType)unwrappedType).getType() : unwrappedType;
    GoType actualUnwrappedType = actualType != null ? actualType.getUnderlyingType(anonymousField) : null;

    // Catches a named type whose underlying type is a pointer, e.g. embedding P or `*P` after
    // `type P *T`.
    if (actualUnwrappedType instanceof GoPointerType) {
      myHolder.createErrorAnnotation(anonymousField.getType(), GoInspectionMessage.message("Embedded type cannot be a pointer"),
                                     new GoDeletePointerQuickFix());
      return;
    }

    // An interface may be embedded directly, but a pointer to one, e.g. `*io.Reader`, is rejected.
    if (isPointer && actualUnwrappedType instanceof GoInterfaceType) {
      myHolder.createErrorAnnotation(anonymousField.getType(), GoInspectionMessage.message("Embedded type cannot be a pointer to interface"),
                                     new GoDeletePointerQuickFix());
    }
  }

  @Nullable
  private static GoType getTypeUnwrappingAlias(@NotNull GoAnonymousFieldDefinition anonymousField) {
    GoType type = anonymousField.getType();
    // An explicit pointer is kept as written so its star is detected; any other type is first
    // resolved through aliases.
    return type instanceof GoPointerType ? type : GoTypeUtil.unwrapAlias(type, anonymousField);
  }
}
