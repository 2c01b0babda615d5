/*
 * Node for a method declaration, func (r T) name(params) result { body }. The child getters return
 * the keyword, receiver, signature and body, each null when it is absent in incomplete code. Name
 * handling comes from GoNamedElementImpl. The receiver type and the type spec it names are worked
 * out in GoPsiImplUtil, which strips parentheses and a pointer from the receiver before resolving
 * it.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodDeclarationImpl extends GoNamedElementImpl implements GoMethodDeclaration {
  public GoMethodDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitMethodDeclaration(this);
  }

  @Override @Nullable
  public PsiElement getFunc() {
    return findChildByType(GoTypes.FUNC);
  }

  @Override @Nullable
  public GoReceiver getReceiver() {
    return findChildByClass(GoReceiver.class);
  }

  @Override @Nullable
  public GoSignature getSignature() {
    return findChildByClass(GoSignature.class);
  }

  @Override @Nullable
  public GoBlock getBlock() {
    return findChildByClass(GoBlock.class);
  }

  @Override @Nullable
  public GoType getReceiverType() {
    return GoPsiImplUtil.getReceiverType(this);
  }

  @Override @Nullable
  public GoTypeSpec resolveTypeSpec() {
    return GoPsiImplUtil.resolveTypeSpec(this);
  }
}
