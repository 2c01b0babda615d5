// Host stand-in (stubs/): makes the leaf node of a token type: white space, comment or plain leaf.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public final class LeafElements {
  private LeafElements() {}

  public static LeafElement create(IElementType type, CharSequence text) { return create(type, text, null); }

  /** The definition, when given, is the parser's: it is looked up in the registry only for a token of another language. */
  public static LeafElement create(IElementType type, CharSequence text, @Nullable ParserDefinition definition) {
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    if (definition == null || type.getLanguage() != definition.getFileNodeType().getLanguage()) {
      definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    }
    if (definition != null) {
      if (definition.getWhitespaceTokens().contains(type)) return new PsiWhiteSpaceImpl(text);
      if (definition.getCommentTokens().contains(type)) return new PsiCommentImpl(type, text);
    }
    return new LeafPsiElement(type, text);
  }
}
