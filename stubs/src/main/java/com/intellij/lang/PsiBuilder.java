// Host stand-in (stubs/): what a parser reads tokens from and marks tree nodes with.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface PsiBuilder {
  void advanceLexer();
  IElementType getTokenType();
  String getTokenText();
  boolean eof();
  @NotNull Marker mark();
  void error(@NotNull String message);
  IElementType lookAhead(int steps);
  @NotNull ASTNode getTreeBuilt();

  interface Marker {
    @NotNull Marker precede();
    void drop();
    void rollbackTo();
    void done(@NotNull IElementType type);
    void error(@NotNull String message);
  }
}
