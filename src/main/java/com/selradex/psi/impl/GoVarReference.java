/*
 * Resolves the enclosing short declaration. It walks the earlier statements of its block from the
 * nearest backward, then checks the enclosing signature's parameters and results. The definition
 * itself is the fallback target.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of a variable defined by ":=". A name already defined in the same scope is
 * not defined again but assigned, so the reference resolves to the earlier definition; else to
 * the definition itself.
 */
public class GoVarReference extends GoReferenceBase<GoVarDefinition> {
  public GoVarReference(@NotNull GoVarDefinition element) {
    super(element);
  }

  @Nullable
  @Override
  protected PsiElement getIdentifier() {
    return myElement.getIdentifier();
  }

  @Nullable
  @Override
  protected PsiElement doResolve() {
    String name = myElement.getName();
    GoShortVarDeclaration declaration = PsiTreeUtil.getParentOfType(myElement, GoShortVarDeclaration.class);
    PsiElement statement = declaration != null ? declaration.getParent() : null;
    // With no name, no enclosing short declaration, or a statement that is not a simple statement
    // directly inside a block, the definition is its own target.
    if (name == null || !(statement instanceof GoSimpleStatement) || !(statement.getParent() instanceof GoBlock)) return myElement;
    for (PsiElement previous = statement.getPrevSibling(); previous != null; previous = previous.getPrevSibling()) {
      PsiElement found = GoReference.declaredIn(previous, name, false);
      // Following the earlier definition's own reference collapses chains: in x := 1; x, y := 2,
      // 3; x, z := 4, 5 the third x finds the second, which resolves to the first.
      if (found instanceof GoVarDefinition) return ((GoVarDefinition)found).getReference() != null ? ((GoVarDefinition)found).getReference().resolve() : found;
      // Any other declaration of the name found first ends the search there.
      if (found != null) return found;
    }
    // When the block's parent owns a signature, parameters and then named results are checked. So
    // x, err := f() inside func g() (err error) resolves err to the result.
    PsiElement owner = statement.getParent().getParent();
    GoSignature signature = owner instanceof GoSignatureOwner ? ((GoSignatureOwner)owner).getSignature() : null;
    if (signature != null) {
      PsiElement parameter = GoReference.named(signature.getParameters().getDefinitionList(), name);
      if (parameter != null) return parameter;
      GoParameters results = signature.getResult() != null ? signature.getResult().getParameters() : null;
      parameter = results != null ? GoReference.named(results.getDefinitionList(), name) : null;
      if (parameter != null) return parameter;
    }
    return myElement;
  }
}
