// Host stand-in (stubs/): a lexer over a char sequence.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class Lexer {
  public abstract void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState);

  public final void start(@NotNull CharSequence text) { start(text, 0, text.length(), 0); }

  public abstract int getState();
  public abstract IElementType getTokenType();
  public abstract int getTokenStart();
  public abstract int getTokenEnd();
  public abstract void advance();
  @NotNull public abstract CharSequence getBufferSequence();
  /**
   * IntelliJ's Lexer also declares getCurrentPosition and restore, which this stub lacks.
   */
  public abstract int getBufferEnd();

  @NotNull public String getTokenText() { return getBufferSequence().subSequence(getTokenStart(), getTokenEnd()).toString(); }
}
