/*
 * Validates the embedded fields of a struct type. A field whose type is not written as a type name
 * is reported as an invalid embedded type, with a wrapper-type quick fix outside batch mode. For a
 * named field, a pointer wrapper is stripped and the underlying type resolved. An underlying
 * pointer type, or a pointer whose target's underlying type is an interface, is reported on the
 * written type with a delete-pointer fix.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoCreateWrapperTypeQuickFix;
import com.selradex.quickfix.GoDeletePointerQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStructTypeSpecChecker extends GoSpecCheckerBase<GoStructType> {


  public GoStructTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoStructType structType) {
    for (GoFieldDeclaration fieldDeclaration : structType.getFieldDeclarationList()) {
      GoAnonymousFieldDefinition anon = fieldDeclaration.getAnonymousFieldDefinition();
      if (anon != null) {
        checkEmbeddedType(anon);
      }
    }
  }

  private void checkEmbeddedType(@NotNull GoAnonymousFieldDefinition anon) {
    if (anon.getTypeReferenceExpression() == null) {
      GoType rawType = anon.getRawType();
      String typeText = rawType.getPresentationText();
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.invalid.embedded.type", typeText);
      AnnotationBuilder annotation = myHolder.newErrorAnnotation(anon, message);
      // In batch mode the quick fix is left out, but the error is still created.
      if (!myHolder.getOriginalHolder().isBatchMode()) {
        annotation = annotation.withFix(new GoCreateWrapperTypeQuickFix(rawType));
      }
      annotation.create();
      return;
    }

    // Aliases are unwrapped only when the written type is not a pointer; for *T the target T is
    // taken from getType below.
    GoType type = getTypeUnwrappingAlias(anon);
    boolean isPointer = type instanceof GoPointerType;
    GoType unwrapped = isPointer ? ((GoPointerType)type).getType() : type;
    GoType underlyingType = unwrapped != null ? unwrapped.getUnderlyingType(anon) : null;

    // For example, embedding P where P is declared as *S is rejected, while embedding *S passes
    // when S's underlying type is a struct.
    if (underlyingType instanceof GoPointerType) {
      GoType problemElement = anon.getType();
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.embedded.type.cannot.be.a.pointer");
      withQuickFix(myHolder.newErrorAnnotation(problemElement, message), new GoDeletePointerQuickFix(), problemElement, message).create();
    }
    else if (isPointer && underlyingType instanceof GoInterfaceType) {
      GoType problemElement = anon.getType();
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.embedded.type.cannot.be.a.pointer.to.interface");
      withQuickFix(myHolder.newErrorAnnotation(problemElement, message), new GoDeletePointerQuickFix(), problemElement, message).create();
    }
  }

  /**
   * A pointer type is returned as written; any other type goes through alias unwrapping, with the
   * field as context.
   */
  @Nullable
  private static GoType getTypeUnwrappingAlias(@NotNull GoAnonymousFieldDefinition anon) {
    GoType type = anon.getType();
    return type instanceof GoPointerType ? type : GoTypeUtil.unwrapAlias(type, anon);
  }
}
