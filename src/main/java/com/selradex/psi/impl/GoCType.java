package com.selradex.psi.impl;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type of C, named C.xxx in a file that imports the pseudo package "C" of cgo. What it is is
 * not known: it is its own underlying type, and checks leave it alone.
 */
public class GoCType extends GoLightType<GoType> {
  private GoCType(@NotNull GoType type) {
    super(type);
  }

  /**
   * The C type a type names, or null when it names none.
   */
  @Nullable
  public static GoCType of(@Nullable GoType type) {
    if (type == null || type instanceof GoCType) return (GoCType)type;
    GoTypeReferenceExpression reference = type.getTypeReferenceExpression();
    GoTypeReferenceExpression qualifier = reference != null ? reference.getQualifier() : null;
    if (qualifier == null || qualifier.getQualifier() != null || !"C".equals(qualifier.getText())) return null;
    GoFile file = type.getContainingFile() instanceof GoFile ? (GoFile)type.getContainingFile() : null;
    if (file == null) return null;
    for (GoImportSpec spec : file.getImports()) {
      if ("C".equals(spec.getPath()) && spec.getAlias() == null) return new GoCType(type);
    }
    return null;
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return myElement.getText();
  }
}
