package com.selradex.dlv;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A type name as Delve writes it: the package's import path, a dot and the type's name, e.g. "main.point",
 * "net/http.Request", "gopkg.in/yaml.v2.Node", "main.Pair[int,string]". Pointers are read as their base type
 * and type arguments are dropped. Unnamed types ("[]int", "map[string]int") and predeclared ones ("int")
 * have no package.
 */
public final class DlvType {
  private static final Pattern NAMED = Pattern.compile("\\**(?:([^\\s\\[\\]*]+)\\.)?([\\p{L}_][\\p{L}\\p{N}_]*)(?:\\[.*])?");

  private final String myPackagePath;
  private final String myTypeName;

  private DlvType(@NotNull String packagePath, @NotNull String typeName) {
    myPackagePath = packagePath;
    myTypeName = typeName;
  }

  @NotNull
  public static DlvType parse(@NotNull String type) {
    Matcher m = NAMED.matcher(type);
    if (!m.matches()) return new DlvType("", type);
    return new DlvType(m.group(1) != null ? m.group(1) : "", m.group(2));
  }

  /** The import path, or "" for a type without a package. */
  @NotNull
  public String getPackagePath() {
    return myPackagePath;
  }

  /** The last element of the import path ("http" for "net/http"), or "". */
  @NotNull
  public String getPackageName() {
    return myPackagePath.substring(myPackagePath.lastIndexOf('/') + 1);
  }

  @NotNull
  public String getTypeName() {
    return myTypeName;
  }

  public boolean isFromMainPackage() {
    return "main".equals(myPackagePath);
  }
}
