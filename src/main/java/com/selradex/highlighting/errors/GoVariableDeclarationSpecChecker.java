/*
 * Checks each spec in a var declaration that has an initializer, comparing the defined names with
 * the expressions through a shared count-mismatch helper.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarSpec;

import org.jetbrains.annotations.NotNull;

public class GoVariableDeclarationSpecChecker extends GoSpecCheckerBase<GoVarDeclaration> {


  public GoVariableDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoVarDeclaration varDeclaration) {
    for (GoVarSpec varSpec : varDeclaration.getVarSpecList()) {
      // A spec without '=' declares only a type and has no expressions to compare, so it is
      // skipped.
      if (varSpec.getAssign() != null) {
        GoSpecCheckerUtil.checkAssignmentCountMismatch(varSpec, varSpec.getDefinitionList(), varSpec.getExpressionList(), myHolder);
      }
    }
  }
}
