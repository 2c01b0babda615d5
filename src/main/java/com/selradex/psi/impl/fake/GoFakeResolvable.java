/*
 * Wraps an existing PSI element as a light element that reports a synthetic identifier while
 * delegating its parent, children, file, AST node and writability to the wrapped element, so the
 * wrapper sits at the same tree position.
 */
package com.selradex.psi.impl.fake;

import com.selradex.psi.GoResolvable;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.light.LightElement;

import org.jetbrains.annotations.NotNull;

public class GoFakeResolvable extends LightElement implements GoResolvable {
  private final PsiElement myElement;
  private final PsiElement myFakeIdentifier;

  public GoFakeResolvable(@NotNull PsiElement element) {
    // Uses a fixed placeholder name when the caller does not supply one.
    this(element, "__fake__identifier__");
  }

  public GoFakeResolvable(@NotNull PsiElement element, @NotNull String name) {
    super(element.getManager(), element.getLanguage());
    myElement = element;
    // The identifier is created once per wrapper from the given name and is returned unchanged by
    // every later getIdentifier call.
    myFakeIdentifier = GoElementFactory.createIdentifierFromText(element.getProject(), name);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return myFakeIdentifier;
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    return myElement.getChildren();
  }

  @Override
  public PsiElement getParent() {
    return myElement.getParent();
  }

  @Override
  public PsiFile getContainingFile() throws PsiInvalidElementAccessException {
    return myElement.getContainingFile();
  }

  @Override
  public ASTNode getNode() {
    return myElement.getNode();
  }

  @Override
  public boolean isWritable() {
    return myElement.isWritable();
  }

  @Override
  public String toString() {
    return "[fake GoResolvable] " + myElement;
  }
}
