/*
 * Validates a Go const declaration. It first checks the shape of the whole spec list: the first
 * spec must have values, and a spec without values must match the earlier expression count. Only
 * if that passes does it check each spec's declared type, the constancy of every initializer and
 * the name-to-value count. A failed shape check stops the run, so the per-spec checks never report
 * on a declaration already flagged.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoConstDeclarationSpecChecker extends GoSpecCheckerBase<GoConstDeclaration> {
  public GoConstDeclarationSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoConstDeclaration constDeclaration) {
    if (!checkStructure(constDeclaration)) {
      return;
    }
    for (GoConstSpec spec : constDeclaration.getConstSpecList()) {
      GoType type = spec.getType();
      // A spec with no explicit type skips this check; a declared type that isn't a constant type
      // is flagged on the type element itself.
      if (type != null && !GoTypeUtil.isConstantType(type, spec)) {
        myHolder.createErrorAnnotation(type, GoInspectionMessage.message("Invalid constant type"));
      }
      List<GoExpression> initializers = spec.getExpressionList();
      // Each non-constant part found inside an initializer gets its own error, naming its
      // presentable text.
      initializers.forEach(initializer -> GoExpressionUtil.processNonConstantExpressions(initializer, nonConstant -> {
        myHolder.createErrorAnnotation(nonConstant,
                                       GoInspectionMessage.message("Const initializer '%s' is not a constant",
                                                                   GoInspectionUtil.getPresentableText(nonConstant)));

        return true;
      }));

      GoSpecCheckerUtil.checkAssignmentCountMismatch(spec, spec.getConstDefinitionList(), initializers, myHolder);
    }
  }

  /**
   * Keeps going after an error, so every structural problem in the list is shown at once; the
   * result is false if any was reported.
   */
  private boolean checkStructure(@NotNull GoConstDeclaration constDeclaration) {
    boolean noProblems = true;
    List<GoConstSpec> constSpecs = constDeclaration.getConstSpecList();
    GoConstSpec first = ContainerUtil.getFirstItem(constSpecs);
    // Only the first spec must carry values; an empty declaration has no first item and passes
    // this check.
    if (first != null && first.getExpressionList().isEmpty()) {
      myHolder.createErrorAnnotation(first, GoInspectionMessage.message("Missing value in const declaration"));
      noProblems = false;
    }

    // -1 means no spec has been seen yet, so the first spec is never compared with anything.
    int prevExprCount = -1;
    for (GoConstSpec spec : constSpecs) {
      int exprCount = spec.getExpressionList().size();
      // A spec without values must declare exactly as many names as the most recent earlier expression
      // list. In 'const (a, b = 1, 2; c)', c has 1 name against 2 expressions, so it is flagged.
      if (prevExprCount >= 0 && exprCount == 0 && spec.getConstDefinitionList().size() != prevExprCount) {
        myHolder.createErrorAnnotation(spec, GoInspectionMessage.message("Extra expression in const declaration"));
        noProblems = false;
      }
      // An empty spec must not reset the count. Counts 2, 0, 1 leave prevExprCount at 1.
      if (exprCount > 0 || prevExprCount < 0) {
        prevExprCount = exprCount;
      }
    }

    return noProblems;
  }
}
