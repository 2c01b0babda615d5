/*
 * Wraps one field declaration of a struct type. Its named field definitions or its anonymous
 * field, its type and its optional tag are each looked up among the node's children when asked
 * for.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoFieldDeclarationImpl extends GoCompositeElementImpl implements GoFieldDeclaration {
  public GoFieldDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitFieldDeclaration(this);
  }

  @Override @NotNull
  public List<GoFieldDefinition> getFieldDefinitionList() {
    // Collects the GoFieldDefinition children, so a line such as a, b int is expected to give two
    // entries; the list is empty when there are none.
    return findChildrenByClass(GoFieldDefinition.class);
  }

  @Override @Nullable
  public GoAnonymousFieldDefinition getAnonymousFieldDefinition() {
    return findChildByClass(GoAnonymousFieldDefinition.class);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override @Nullable
  public GoTag getTag() {
    // The tag is optional, so null is the usual result for an untagged field.
    return findChildByClass(GoTag.class);
  }
}
