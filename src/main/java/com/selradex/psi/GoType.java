package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoType extends GoCompositeElement {
  @Nullable
  GoTypeReferenceExpression getTypeReferenceExpression();

  /**
   * The type with every type name followed to its definition, as seen from the context.
   */
  @Nullable
  GoType getUnderlyingType(@Nullable PsiElement context);

  @Nullable
  default GoType getUnderlyingType(@Nullable ResolveState context) {
    return getUnderlyingType(GoPsiImplUtil.getContextElement(context));
  }

  @Nullable
  default GoType getContextlessUnderlyingType() {
    return getUnderlyingType((PsiElement)null);
  }

  /**
   * The type spec a type name refers to.
   */
  @Nullable
  default PsiElement resolve(@Nullable PsiElement context) {
    GoTypeReferenceExpression reference = getTypeReferenceExpression();
    return reference != null ? reference.resolve() : null;
  }

  @NotNull
  String getPresentationText();
}
