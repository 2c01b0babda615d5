/*
 * Base PSI class for composite Go nodes. It routes visitors to Go-specific visit methods and
 * supplies the child lookups the subclasses use. Every lookup searches direct children only,
 * either by PSI class through a sibling walk or by token type through the AST node.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GoCompositeElementImpl extends ASTWrapperPsiElement implements GoCompositeElement {
  public GoCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitCompositeElement(this);
  }

  /**
   * A GoVisitor goes to the Go overload, which subclasses override to call their own visit method;
   * any other visitor falls back to the platform behaviour.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitor) accept((GoVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  protected <T> T findChildByClass(@NotNull Class<T> aClass) {
    return findChildByClass(aClass, 0);
  }

  /**
   * The index-th child of the class, counting only children of that class.
   */
  @Nullable
  protected <T> T findChildByClass(@NotNull Class<T> aClass, int index) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The decrement sits after the && so only matching children consume the index. With index 1
      // and children a, whitespace and b, where a and b match: a turns 1 into 0, then b meets 0
      // and is returned.
      if (aClass.isInstance(child) && index-- == 0) return aClass.cast(child);
    }
    return null;
  }

  @NotNull
  protected <T> List<T> findChildrenByClass(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  @Nullable
  protected PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  @Override
  public String toString() {
    // Debug text is the element type's own string form.
    return getNode().getElementType().toString();
  }
}
