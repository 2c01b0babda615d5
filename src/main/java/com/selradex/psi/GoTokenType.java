/*
 * Element type for Go tokens. Each one is bound to the single GoLanguage instance and carries a
 * debug name.
 */
package com.selradex.psi;

import com.selradex.GoLanguage;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class GoTokenType extends IElementType {
  public GoTokenType(@NotNull String debugName) {
    super(debugName, GoLanguage.INSTANCE);
  }
}
