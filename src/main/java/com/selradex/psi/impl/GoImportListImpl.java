/*
 * Gathers the import declarations of a file; each one may hold several specs, so a caller wanting
 * every imported path walks both levels.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GoImportListImpl extends GoCompositeElementImpl implements GoImportList {
  public GoImportListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitImportList(this);
  }

  @Override @NotNull
  public List<GoImportDeclaration> getImportDeclarationList() {
    return findChildrenByClass(GoImportDeclaration.class);
  }
}
