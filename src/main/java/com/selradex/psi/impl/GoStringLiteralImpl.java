/*
 * PSI element for a string literal, either interpreted or raw, telling which by the token child
 * present. Decoding and text updates are done by GoPsiImplUtil, and each call for an escaper makes
 * a new GoStringLiteralEscaper.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStringLiteralImpl extends GoExpressionImpl implements GoStringLiteral {
  public GoStringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitStringLiteral(this);
  }

  @Override @Nullable
  public PsiElement getString() {
    return findChildByType(GoTypes.STRING);
  }

  @Override @Nullable
  public PsiElement getRawString() {
    // A non-null result marks a raw literal, which the escaper copies without decoding escapes.
    return findChildByType(GoTypes.RAW_STRING);
  }

  @Override @NotNull
  public String getDecodedText() {
    return GoPsiImplUtil.getDecodedText(this);
  }

  @Override @NotNull
  public GoStringLiteral updateText(@NotNull String text) {
    return GoPsiImplUtil.updateText(this, text);
  }

  @Override @NotNull
  public LiteralTextEscaper<GoStringLiteral> createLiteralTextEscaper() {
    // The escaper keeps the offsets from its last decode, so each caller gets its own instance.
    return new GoStringLiteralEscaper(this);
  }
}
