/*
 * The import declarations of a file, as a non-null list.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoImportList extends GoCompositeElement {
  @NotNull List<GoImportDeclaration> getImportDeclarationList();
}
