/*
 * Quick fix that unwraps a pointer type, replacing *T with T in the source.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class GoDeletePointerQuickFix extends LocalQuickFixBase {
  public static final String NAME = "Remove pointer";

  public GoDeletePointerQuickFix() {
    super(NAME);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    GoPointerType type = ObjectUtils.tryCast(descriptor.getStartElement(), GoPointerType.class);
    // The descriptor's start element must itself be a valid pointer type, and anything else is
    // ignored.
    if (type == null || !type.isValid()) return;
    GoType inner = type.getType();
    // A missing or invalid inner type leaves *T unchanged.
    if (inner != null && inner.isValid()) type.replace(inner);
  }
}
