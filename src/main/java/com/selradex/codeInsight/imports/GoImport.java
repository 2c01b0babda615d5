package com.selradex.codeInsight.imports;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One import of a file: the path and the alias written before it ("_", "." or a name), if any.
 */
public final class GoImport {
  @NotNull private final String myImportPath;
  @Nullable private final String myAlias;

  public GoImport(@NotNull String importPath, @Nullable String alias) {
    myImportPath = importPath;
    myAlias = alias;
  }

  @NotNull
  public String getImportPath() {
    return myImportPath;
  }

  @Nullable
  public String getAlias() {
    return myAlias;
  }

  @Override
  public String toString() {
    return myAlias != null ? myAlias + " \"" + myImportPath + "\"" : "\"" + myImportPath + "\"";
  }
}
