/*
 * Node for a map type such as map[K]V. Key and value are both type children, so they are told
 * apart by their position among the type children.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMapTypeImpl extends GoTypeImpl implements GoMapType {
  public GoMapTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitMapType(this);
  }

  @Override @Nullable
  public PsiElement getMap() {
    return findChildByType(GoTypes.MAP);
  }

  @Override @Nullable
  public GoType getKeyType() {
    // Position 0 among the type children: string in map[string]int.
    return findChildByClass(GoType.class, 0);
  }

  @Override @Nullable
  public GoType getValueType() {
    // Position 1 among the type children, so it is null in an incomplete map[string].
    return findChildByClass(GoType.class, 1);
  }
}
