/*
 * PSI node for a list of types, which GoTypeUtil treats as one multi-value type; it is a GoType
 * itself, and getTypeList gives its direct GoType children in order.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GoTypeListImpl extends GoTypeImpl implements GoTypeList {
  public GoTypeListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeList(this);
  }

  @Override @NotNull
  public List<GoType> getTypeList() {
    return findChildrenByClass(GoType.class);
  }
}
