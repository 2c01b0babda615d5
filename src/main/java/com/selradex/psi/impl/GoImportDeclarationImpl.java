/*
 * Represents one import declaration, either a single spec or a parenthesized group. It gives the
 * import keyword, the optional parentheses and the list of import specs inside.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoImportDeclarationImpl extends GoCompositeElementImpl implements GoImportDeclaration {
  public GoImportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitImportDeclaration(this);
  }

  @Override @Nullable
  public PsiElement getImport() {
    return findChildByType(GoTypes.IMPORT);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    // Null for the ungrouped form import "fmt", which has no LPAREN child.
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Override @NotNull
  public List<GoImportSpec> getImportSpecList() {
    // Empty when the declaration holds no GoImportSpec children, as in import ().
    return findChildrenByClass(GoImportSpec.class);
  }
}
