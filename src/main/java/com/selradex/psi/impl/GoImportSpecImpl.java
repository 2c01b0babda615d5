/*
 * Models one imported package: an optional alias name or dot, then the path string literal. Alias,
 * path, dot test and package resolution are computed in GoPsiImplUtil, and renaming edits the
 * alias in place.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class GoImportSpecImpl extends GoNamedElementImpl implements GoImportSpec {
  public GoImportSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitImportSpec(this);
  }

  @Override @Nullable
  public PsiElement getDot() {
    return findChildByType(GoTypes.DOT);
  }

  @Override @Nullable
  public GoStringLiteral getStringLiteral() {
    return findChildByClass(GoStringLiteral.class);
  }

  @Override @Nullable
  public String getAlias() {
    return GoPsiImplUtil.getAlias(this);
  }

  @Override @Nullable
  public String getPath() {
    return GoPsiImplUtil.getPath(this);
  }

  @Override
  public boolean isDot() {
    return GoPsiImplUtil.isDot(this);
  }

  @Override @Nullable
  public Collection<GoPackage> resolve(@Nullable ResolveState context) {
    return GoPsiImplUtil.resolve(this, context);
  }

  /**
   * Renames the alias; an import without one (or a dot import) gets the name as its alias.
   */
  @Override
  public PsiElement setName(@NotNull String newName) {
    // With an existing alias identifier the ordinary rename from GoNamedElementImpl applies, e.g.
    // import f "fmt" renamed to g gives import g "fmt".
    if (getIdentifier() != null) return super.setName(newName);
    // Without one, a new identifier is built from the name and put where an alias belongs: over
    // the dot of import . "fmt", or ahead of the path in import "fmt", both giving import g "fmt".
    PsiElement identifier = GoElementFactory.createIdentifierFromText(getProject(), newName);
    if (getDot() != null) getDot().replace(identifier);
    else addBefore(identifier, getStringLiteral());
    // Returns the spec itself rather than the new identifier.
    return this;
  }
}
