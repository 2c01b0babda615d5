package com.selradex.editor;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoPsiImplUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The parameters of the function a call calls, as the parameter info shows them.
 */
public class GoParameterInfoHandler {
  private GoParameterInfoHandler() {
  }

  /**
   * The function type of the callee; null for conversions and callees of no function type.
   */
  @Nullable
  public static GoFunctionType findCallType(@NotNull GoCallExpr call) {
    GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
    GoType type = callee != null ? callee.getGoType(null) : null;
    GoType underlying = type != null ? type.getUnderlyingType(call) : null;
    return underlying instanceof GoFunctionType ? (GoFunctionType)underlying : null;
  }

  /**
   * One text per parameter, "name type" ("name ...type" when variadic); the type as the renderer
   * gives it; an unnamed parameter is its type alone.
   */
  @NotNull
  public static List<String> getParameterPresentations(@NotNull GoParameters parameters, @NotNull Function<GoType, String> typeRenderer) {
    List<String> result = new ArrayList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      GoType type = declaration.getType();
      String typeText = type != null ? typeRenderer.apply(type) : "";
      if (!typeText.isEmpty() && declaration.isVariadic()) typeText = "..." + typeText;
      if (declaration.getParamDefinitionList().isEmpty()) result.add(typeText);
      for (GoParamDefinition definition : declaration.getParamDefinitionList()) {
        result.add(typeText.isEmpty() ? definition.getName() : definition.getName() + " " + typeText);
      }
    }
    return result;
  }
}
