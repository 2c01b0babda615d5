package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a new parameter or result list: where it stood in the old list (-1 for a new one),
 * its name ("" when unnamed), type and the value new call sites or returns get.
 */
public class GoParameterInfo {
  private final int myOldIndex;
  @NotNull private final String myOldName;
  @NotNull private String myName;
  @Nullable private final GoType myType;
  private final boolean myVariadic;
  @Nullable private final GoExpression myDefaultValue;

  public GoParameterInfo(int oldIndex, @Nullable GoType type, boolean variadic) {
    this(oldIndex, "", type, variadic);
  }

  public GoParameterInfo(int oldIndex, @NotNull String name, @Nullable GoType type, boolean variadic) {
    this(oldIndex, name, name, type, variadic, null);
  }

  /** The same entry with another type and default value. */
  public GoParameterInfo(@NotNull GoParameterInfo parameter, @Nullable GoType type, boolean variadic, @Nullable GoExpression defaultValue) {
    this(parameter.myOldIndex, parameter.myOldName, parameter.myName, type, variadic, defaultValue);
  }

  private GoParameterInfo(int oldIndex, @NotNull String oldName, @NotNull String name, @Nullable GoType type, boolean variadic,
                          @Nullable GoExpression defaultValue) {
    myOldIndex = oldIndex;
    myOldName = oldName;
    myName = name;
    myType = type;
    myVariadic = variadic;
    myDefaultValue = defaultValue;
  }

  /** The entry one place further in the old list; a new entry stays new. */
  @NotNull
  public static GoParameterInfo incrementOldIndex(@NotNull GoParameterInfo parameter) {
    if (parameter.myOldIndex == -1) return parameter;
    return new GoParameterInfo(parameter.myOldIndex + 1, parameter.myOldName, parameter.myName, parameter.myType, parameter.myVariadic,
                               parameter.myDefaultValue);
  }

  public int getOldIndex() {
    return myOldIndex;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  /** An old entry whose name is no longer the one it had. */
  public boolean isNameChanged() {
    return myOldIndex != -1 && !myOldName.equals(myName);
  }

  @Nullable
  public GoType getType() {
    return myType;
  }

  /** The type as written in a signature, "..." first for a variadic entry. */
  @NotNull
  public String getTypeText() {
    return (myVariadic ? "..." : "") + (myType != null ? myType.getText() : "");
  }

  public boolean isVariadic() {
    return myVariadic;
  }

  @Nullable
  public GoExpression getDefaultValueExpression() {
    return myDefaultValue;
  }
}
