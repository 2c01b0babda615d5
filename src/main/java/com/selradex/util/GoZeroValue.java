package com.selradex.util;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;

/**
 * The zero value of a type as Go source: 0, "", false, nil, or T{} for structs and arrays.
 */
public final class GoZeroValue {
  @Nullable private final String myText;

  private GoZeroValue(@Nullable String text) {
    myText = text;
  }

  /**
   * The zero value, with composite literals written with the type as it is shown; no text for
   * types that are not known.
   */
  @NotNull
  public static GoZeroValue of(@NotNull GoType type) {
    String text = getText(type, null);
    if (text == null && isComposite(type)) text = type.getPresentationText() + "{}";
    return new GoZeroValue(text);
  }

  @Nullable
  public String getText() {
    return myText;
  }

  /**
   * The zero value of a type that has a literal one, else the given text (structs, arrays and
   * types that are not known).
   */
  @Contract("_, !null -> !null")
  public static String getText(@NotNull GoType type, @Nullable String otherwise) {
    if (GoTypeUtil.isBoolean(type, type)) return "false";
    if (GoTypeUtil.isString(type, type)) return "\"\"";
    if (GoTypeUtil.isNumericType(type, type)) return "0";
    GoType underlying = type.getUnderlyingType(type);
    boolean unknown = underlying == null || underlying.getTypeReferenceExpression() != null || underlying instanceof GoCType;
    return !unknown && GoTypeUtil.isAllowedComparingToNil(type, type) ? "nil" : otherwise;
  }

  private static boolean isComposite(@NotNull GoType type) {
    GoType underlying = type.getUnderlyingType(type);
    return underlying instanceof GoStructType || underlying instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)underlying).isArray();
  }

  /**
   * The expression is the zero value of the type: 0 (in any notation), "", false, nil, or an
   * empty composite literal of a struct or array.
   */
  public static boolean isZeroValue(@Nullable GoExpression expression, @Nullable GoType type) {
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    if (e == null || type == null) return false;
    if (isComposite(type)) {
      return e instanceof GoCompositeLit && ((GoCompositeLit)e).getLiteralValue() != null &&
             ((GoCompositeLit)e).getLiteralValue().getElementList().isEmpty();
    }
    String zero = getText(type, null);
    if ("nil".equals(zero)) return GoExpressionUtil.isNil(e);
    if ("false".equals(zero)) return GoExpressionUtil.isBooleanLiteral(e) && "false".equals(e.getText());
    if ("\"\"".equals(zero)) return e instanceof GoStringLiteral && GoStringManipulator.unquote(e.getText()).isEmpty() && e.getTextLength() == 2;
    return "0".equals(zero) && e instanceof GoLiteral && isZeroNumber(e.getText());
  }

  private static boolean isZeroNumber(@NotNull String literal) {
    String text = literal.replace("_", "").toLowerCase();
    if (text.endsWith("i")) text = text.substring(0, text.length() - 1);
    if (text.startsWith("'")) return text.equals("'\\x00'") || text.equals("'\\000'") || text.equals("'\\u0000'");
    if (text.startsWith("0x") || text.startsWith("0b") || text.startsWith("0o")) return text.substring(2).matches("[0.]*(p[-+]?\\d+)?");
    try {
      return new BigDecimal(text).signum() == 0;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }
}
