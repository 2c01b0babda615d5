package com.selradex.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A symbol by name: its package's import path (none for builtins), the type it is a member of (if
 * any) and its own name. Serialized as "import/path#Type.name"; '#' never occurs in import paths.
 */
public final class GoSymbolName {
  @Nullable private final String myImportPath;
  @Nullable private final String myContainerName;
  @NotNull private final String mySymbolName;

  private GoSymbolName(@Nullable String importPath, @Nullable String containerName, @NotNull String symbolName) {
    myImportPath = importPath;
    myContainerName = containerName;
    mySymbolName = symbolName;
  }

  @NotNull
  public static GoSymbolName create(@Nullable String importPath, @Nullable String containerName, @NotNull String symbolName) {
    return new GoSymbolName(importPath, containerName, symbolName);
  }

  @Nullable
  public String getImportPath() {
    return myImportPath;
  }

  @NotNull
  public String getSymbolName() {
    return mySymbolName;
  }

  @NotNull
  public String serialize() {
    return (myImportPath != null ? myImportPath + "#" : "") + (myContainerName != null ? myContainerName + "." : "") + mySymbolName;
  }

  /**
   * Null for a text that names no symbol.
   */
  @Nullable
  public static GoSymbolName deserialize(@Nullable String text) {
    if (text == null) return null;
    int hash = text.lastIndexOf('#');
    String name = text.substring(hash + 1);
    int dot = name.indexOf('.');
    String symbol = name.substring(dot + 1);
    if (symbol.isEmpty() || hash == 0 || dot == 0) return null;
    return create(hash > 0 ? text.substring(0, hash) : null, dot > 0 ? name.substring(0, dot) : null, symbol);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GoSymbolName && serialize().equals(((GoSymbolName)o).serialize());
  }

  @Override
  public int hashCode() {
    return Objects.hash(myImportPath, myContainerName, mySymbolName);
  }

  /**
   * As Go code names it from outside: time.Duration (with the import path), or error.
   */
  @Override
  public String toString() {
    return serialize().replace('#', '.');
  }
}
