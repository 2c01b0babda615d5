package com.selradex.highlighting.errors;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * A token of a string literal: its type (plain text or an escape), text, range in the literal and
 * range in the file.
 */
public class GoStringLiteralToken {
  @NotNull private final IElementType myType;
  @NotNull private final String myText;
  @NotNull private final TextRange myRange;
  @NotNull private final TextRange myAbsoluteRange;

  public GoStringLiteralToken(@NotNull IElementType type, @NotNull String text, @NotNull TextRange range, @NotNull TextRange absoluteRange) {
    myType = type;
    myText = text;
    myRange = range;
    myAbsoluteRange = absoluteRange;
  }

  @NotNull
  public IElementType getType() {
    return myType;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  @NotNull
  public TextRange getRange() {
    return myRange;
  }

  @NotNull
  public TextRange getAbsoluteRange() {
    return myAbsoluteRange;
  }
}
