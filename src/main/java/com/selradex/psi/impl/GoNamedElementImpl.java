/*
 * Shared base for declaring nodes whose name is a direct IDENTIFIER child. Name lookup, rename,
 * caret offset, the export check and the qualified name all go through that one child. Type and
 * deprecation queries are handed to GoPsiImplUtil. When the identifier is missing, as in broken
 * code, the name is null, renaming throws, and the offset falls back to the start of the whole
 * node.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that declares a name; the name is its identifier.
 */
public abstract class GoNamedElementImpl extends GoCompositeElementImpl implements GoNamedElement {
  public GoNamedElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitNamedElement(this);
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Override
  public PsiElement getNameIdentifier() {
    return getIdentifier();
  }

  @Nullable
  @Override
  public String getName() {
    PsiElement identifier = getIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    PsiElement identifier = getIdentifier();
    // With no identifier there is nothing to replace, so the rename is refused with an exception
    // instead of returning as if it had worked.
    if (identifier == null) throw new IncorrectOperationException("Nothing to rename in " + this);
    identifier.replace(GoElementFactory.createIdentifierFromText(getProject(), newName));
    return this;
  }

  @Override
  public int getTextOffset() {
    PsiElement identifier = getIdentifier();
    // Putting the offset on the identifier makes navigation land on the name, Foo in func Foo(),
    // rather than on the func keyword.
    return identifier != null ? identifier.getTextOffset() : super.getTextOffset();
  }

  @Override
  public boolean isPublic() {
    String name = getName();
    // Go exports a name whose first character is upper case: Foo is public, while foo and _ are
    // not; a null or empty name is not public.
    return name != null && !name.isEmpty() && Character.isUpperCase(name.charAt(0));
  }

  @Override
  public boolean isBlank() {
    return "_".equals(getName());
  }

  @Override
  public GoFile getContainingFile() {
    PsiFile file = super.getContainingFile();
    return file instanceof GoFile ? (GoFile)file : null;
  }

  @Override
  @Nullable
  public GoType getGoType(@Nullable ResolveState context) {
    return GoPsiImplUtil.getGoType(this, context);
  }

  @Override
  public boolean isDeprecated() {
    return GoPsiImplUtil.isDeprecated(this);
  }

  @Override
  @Nullable
  public String getQualifiedName() {
    GoFile file = getContainingFile();
    String packageName = file != null ? file.getPackageName() : null;
    String name = getName();
    // Foo in a file of package bar gives bar.Foo. Without a package clause the bare name is
    // returned, and without a name the result is null.
    return name == null || packageName == null ? name : packageName + "." + name;
  }
}
