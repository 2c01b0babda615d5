// Host stand-in (stubs/): the element manipulators plugin.xml registers (lang.elementManipulator, by forClass).
package com.intellij.psi;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ElementManipulators {
  private ElementManipulators() {}

  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(@NotNull T element) {
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.lang.elementManipulator")) {
      try {
        if (Class.forName(bean.getAttribute("forClass")).isInstance(element)) return (ElementManipulator<T>)bean.getInstance();
      }
      catch (ClassNotFoundException ignored) {
      }
    }
    return null;
  }

  /** The range of the element's value; the whole element when no manipulator is registered for it. */
  @NotNull
  public static <T extends PsiElement> TextRange getValueTextRange(@NotNull T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    return manipulator != null ? manipulator.getRangeInElement(element) : TextRange.from(0, element.getTextLength());
  }

  @NotNull
  public static String getValueText(@NotNull PsiElement element) {
    return getValueTextRange(element).substring(element.getText());
  }
}
