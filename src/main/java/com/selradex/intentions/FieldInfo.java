package com.selradex.intentions;

import com.selradex.psi.GoType;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * A named struct field an accessor is made for.
 */
public class FieldInfo {
  @NotNull private final String myFieldName;
  @NotNull private final GoType myFieldType;

  public FieldInfo(@NotNull String fieldName, @NotNull GoType fieldType) {
    myFieldName = fieldName;
    myFieldType = fieldType;
  }

  @NotNull
  public String getFieldName() {
    return myFieldName;
  }

  @NotNull
  public GoType getFieldType() {
    return myFieldType;
  }

  /** "SetName" for the field name (or Name). */
  @NotNull
  public String getSetterName() {
    return "Set" + StringUtil.capitalize(myFieldName);
  }
}
