/*
 * A string literal, interpreted or raw, that can host an injected language. Its text can be read
 * decoded and replaced through the methods below.
 */
package com.selradex.psi;

import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoStringLiteral extends GoExpression, PsiLanguageInjectionHost {
  @Nullable PsiElement getString();
  @Nullable PsiElement getRawString();
  @NotNull String getDecodedText();
  @NotNull GoStringLiteral updateText(@NotNull String text);
  /**
   * Maps between the literal's source text and the text an injected language sees, as
   * PsiLanguageInjectionHost requires.
   */
  @NotNull @Override LiteralTextEscaper<GoStringLiteral> createLiteralTextEscaper();
}
