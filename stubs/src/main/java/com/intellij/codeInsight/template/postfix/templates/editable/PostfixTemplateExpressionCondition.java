// Host stand-in (stubs/): a condition an expression must meet for an editable postfix template;
// stored as an element with its id.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public interface PostfixTemplateExpressionCondition<T extends PsiElement> extends Condition<T> {
  String ID_ATTR = "id";

  @NotNull String getId();

  @NotNull String getPresentableName();

  default void serializeTo(@NotNull Element element) { element.setAttribute(ID_ATTR, getId()); }
}
