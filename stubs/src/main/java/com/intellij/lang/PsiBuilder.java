// Host stand-in (stubs/): what a parser reads tokens from and marks tree nodes with.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface PsiBuilder {
  Project getProject();
  @NotNull CharSequence getOriginalText();
  void advanceLexer();
  IElementType getTokenType();
  String getTokenText();
  int getCurrentOffset();
  boolean eof();
  @NotNull Marker mark();
  void error(@NotNull String message);
  IElementType lookAhead(int steps);
  IElementType rawLookup(int steps);
  int rawTokenIndex();
  int rawTokenTypeStart(int steps);
  void remapCurrentToken(IElementType type);
  @NotNull ASTNode getTreeBuilt();
  default void setDebugMode(boolean debugMode) {}

  interface Marker {
    @NotNull Marker precede();
    void drop();
    void rollbackTo();
    void done(@NotNull IElementType type);
    void collapse(@NotNull IElementType type);
    void doneBefore(@NotNull IElementType type, @NotNull Marker before);
    void error(@NotNull String message);
    void errorBefore(@NotNull String message, @NotNull Marker before);
  }
}
