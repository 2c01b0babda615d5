/*
 * A declaration used as a statement, holding a const, var or type declaration.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoDeclarationStatement extends GoStatement {
  @Nullable GoConstDeclaration getConstDeclaration();
  @Nullable GoVarDeclaration getVarDeclaration();
  @Nullable GoTypeDeclaration getTypeDeclaration();
}
