package com.selradex.intentions.expressions.structLiteral;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.util.GoUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A keyed struct literal around the caret: its struct type and the fields it already gives values.
 */
public class GoFillStructInfo {
  @NotNull private final GoLiteralValue myLiteralValue;
  @NotNull private final GoStructType myStructType;
  @NotNull private final Map<GoNamedElement, GoElement> myFilledFields;

  private GoFillStructInfo(@NotNull GoLiteralValue literalValue, @NotNull GoStructType structType,
                           @NotNull Map<GoNamedElement, GoElement> filledFields) {
    myLiteralValue = literalValue;
    myStructType = structType;
    myFilledFields = filledFields;
  }

  /**
   * The literal of a struct type around the element, when all its elements have field keys (the
   * element being completed left out), it is empty only if allowed, and some field it can reach has
   * no value yet, unless that is allowed too.
   */
  @Nullable
  public static GoFillStructInfo get(@NotNull PsiElement element, boolean availableOnEmptyLiteral, boolean availableWhenAllFieldsFilled,
                                     boolean forCompletion) {
    Pair<GoLiteralValue, GoStructType> pair = GoInspectionUtil.findValueAndStructType(element);
    if (pair == null) return null;
    Map<GoNamedElement, GoElement> filled = new LinkedHashMap<>();
    for (GoElement e : pair.first.getElementList()) {
      if (forCompletion && PsiTreeUtil.isAncestor(e, element, false)) continue;
      GoFieldName fieldName = e.getKey() != null ? e.getKey().getFieldName() : null;
      PsiElement field = fieldName != null ? fieldName.resolve() : null;
      if (!(field instanceof GoNamedElement)) return null;
      filled.put((GoNamedElement)field, e);
    }
    if (filled.isEmpty() && !availableOnEmptyLiteral) return null;
    List<GoNamedElement> fields = pair.second.getFieldDefinitions();
    if (!availableWhenAllFieldsFilled && getAccessibleFieldsCount(pair.second, fields, element) == filled.size()) return null;
    return new GoFillStructInfo(pair.first, pair.second, filled);
  }

  /** How many of the fields of the struct type the code at the context may name. */
  public static int getAccessibleFieldsCount(@NotNull GoStructType structType, @NotNull List<GoNamedElement> fields,
                                             @NotNull PsiElement context) {
    boolean samePackage = context.getContainingFile() instanceof GoFile
                          && GoUtil.inSamePackage((GoFile)context.getContainingFile(), structType.getContainingFile());
    return (int)fields.stream().filter(field -> GoInspectionUtil.canAccessField(field, samePackage)).count();
  }

  @NotNull
  public GoLiteralValue getLiteralValue() {
    return myLiteralValue;
  }

  @NotNull
  public GoStructType getStructType() {
    return myStructType;
  }

  @NotNull
  public Map<GoNamedElement, GoElement> getFilledFields() {
    return myFilledFields;
  }
}
