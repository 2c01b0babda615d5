/*
 * Works out the values of Go constant expressions over the PSI tree. getValue caches a result per
 * expression until any PSI change and starts evaluate with the iota of the enclosing const spec;
 * evaluate recurses through parentheses, literals, names, unary and binary operations and calls,
 * giving null as soon as any part has no value. Names go through named, which caches per
 * definition and keeps a per-thread set of definitions under evaluation, so that a cycle such as
 * const a = b; const b = a ends in null. isConstant answers the yes-or-no question from the shape
 * of the tree without computing values.
 */
package com.selradex.psi.impl;

import com.selradex.GoStringUtil;
import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.selradex.util.Complex;
import com.selradex.util.Value;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Constant expressions of the Go spec and their values. Integers are exact (BigInteger), floats
 * are BigDecimal rounded to 100 digits, complex numbers have the precision of complex128. An
 * untyped constant keeps the kind of its value (1 / 2 is 0, 1 / 2.0 is 0.5); a typed constant or
 * a conversion takes the kind of its type, whose range is left to the callers.
 */
public final class GoExpressionEvaluator {
  /**
   * Digits kept by float addition, subtraction, multiplication and division; integer results are
   * never rounded.
   */
  private static final MathContext PRECISION = new MathContext(100);
  /**
   * Upper bound on shift counts and on the binary exponent of hex float literals, so a constant
   * like 1 << 1e9 yields null instead of building a huge BigInteger.
   */
  private static final int MAX_SHIFT = 10_000;
  /**
   * Only these names survive basicTypeName, so a conversion or a typed constant whose type has any
   * other name gets no value.
   */
  private static final List<String> BASIC_TYPES = List.of(
    "bool", "string", "int", "int8", "int16", "int32", "int64", "uint", "uint8", "uint16", "uint32", "uint64", "uintptr",
    "float32", "float64", "complex64", "complex128");
  /**
   * Definitions whose value is being computed on this thread; named adds one on entry and removes
   * it in finally, so meeting the same definition again means a cycle, and evaluations on
   * different threads do not see each other's entries.
   */
  private static final ThreadLocal<Set<GoConstDefinition>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

  private GoExpressionEvaluator() {
  }

  /**
   * A literal, a constant name, a conversion of a constant to a basic type, an operation on
   * constants, or a call of len, cap, real, imag, complex or unsafe.Sizeof (and its kin) that Go
   * evaluates at compile time.
   */
  public static boolean isConstant(@NotNull GoExpression e) {
    if (e instanceof GoLiteral || e instanceof GoStringLiteral) return true;
    if (e instanceof GoParenthesesExpr) return isConstantExpr(((GoParenthesesExpr)e).getExpression());
    // A name is constant only when it resolves to a constant definition; an unresolved name is
    // not.
    if (e instanceof GoReferenceExpression) return ((GoReferenceExpression)e).resolve() instanceof GoConstDefinition;
    if (e instanceof GoUnaryExpr) {
      IElementType operator = operator(((GoUnaryExpr)e).getOperator());
      // Unary &, * and <- never give constants; only +, -, ^ and ! pass the question on to their
      // operand.
      return (operator == GoTypes.PLUS || operator == GoTypes.MINUS || operator == GoTypes.BIT_XOR || operator == GoTypes.NOT) &&
             isConstantExpr(((GoUnaryExpr)e).getExpression());
    }
    if (e instanceof GoBinaryExpr) return isConstantExpr(((GoBinaryExpr)e).getLeft()) && isConstantExpr(((GoBinaryExpr)e).getRight());
    if (!(e instanceof GoCallExpr)) return false;
    GoCallExpr call = (GoCallExpr)e;
    PsiElement target = callee(call);
    List<GoExpression> arguments = arguments(call);
    // A conversion needs exactly one argument, a target whose basic name is in BASIC_TYPES and a
    // constant argument, as in int8(3).
    if (target instanceof GoTypeSpec) {
      return arguments.size() == 1 && basicTypeName(((GoTypeSpec)target).getSpecType(), call) != null && isConstant(arguments.get(0));
    }
    String name = target instanceof GoFunctionDeclaration ? ((GoFunctionDeclaration)target).getName() : null;
    if (name == null) return false;
    // A function outside the builtins counts only when it is Sizeof, Alignof or Offsetof declared
    // in a file of package unsafe, whatever its arguments.
    if (!GoPsiImplUtil.builtin(target)) {
      PsiElement file = target.getContainingFile();
      return file instanceof GoFile && "unsafe".equals(((GoFile)file).getPackageName()) && List.of("Sizeof", "Alignof", "Offsetof").contains(name);
    }
    if (name.equals("len") || name.equals("cap")) {
      GoExpression argument = arguments.size() == 1 ? arguments.get(0) : null;
      if (argument == null) return false;
      // cap takes no string, so only len looks for a string constant.
      Value<?> value = name.equals("len") ? argument.getValue() : null;
      if (value != null && value.getString() != null) return true;
      // len and cap of an array are constant unless the operand calls a function or receives
      List<GoExpression> parts = new ArrayList<>(PsiTreeUtil.findChildrenOfType(argument, GoExpression.class));
      // The operand itself joins its subexpressions, so len(f()) and len(<-ch) are caught as well
      // as len(f().a).
      parts.add(argument);
      return arrayType(argument) != null &&
             parts.stream().noneMatch(p -> p instanceof GoCallExpr || p instanceof GoUnaryExpr && ((GoUnaryExpr)p).getArrow() != null);
    }
    // real and imag need one constant argument and complex two; a call spreading a slice with ...
    // has no arguments here, so it never qualifies.
    return (name.equals("real") || name.equals("imag")) && arguments.size() == 1 && isConstant(arguments.get(0)) ||
           name.equals("complex") && arguments.size() == 2 && isConstant(arguments.get(0)) && isConstant(arguments.get(1));
  }

  private static boolean isConstantExpr(@Nullable GoExpression e) {
    return e != null && isConstant(e);
  }

  /**
   * The value of a constant expression, or null when it is not one or its value cannot be worked
   * out (an invalid literal, a division by zero, a cycle, unsafe.Sizeof).
   */
  @Nullable
  public static Value<?> getValue(@NotNull GoExpression e) {
    // Cached on the expression and dropped on any PSI modification; iota is the index of the
    // enclosing const spec, or -1 so that iota outside a const declaration has no value.
    return CachedValuesManager.getCachedValue(e, () -> {
      GoConstSpec spec = PsiTreeUtil.getParentOfType(e, GoConstSpec.class);
      Constant constant = evaluate(e, spec != null ? iota(spec) : -1);
      return CachedValueProvider.Result.create(constant != null ? constant.value : null, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  /**
   * Whether one of the usages in the range is the operand of &, maybe as the base of a selector or
   * index expression (&x, &x.f, &x[i]).
   */
  public static boolean hasTakeAddressOperationInRange(@NotNull List<PsiElement> usages, @NotNull TextRange range) {
    for (PsiElement usage : usages) {
      // Null usages and those whose text range lies outside the range are skipped.
      if (usage == null || !range.contains(usage.getTextRange())) continue;
      PsiElement current = usage, parent = usage.getParent();
      // Climbs while the current node is wrapped in parentheses, is the qualifier of a selector or
      // is the indexed base, so for &x.f[i] the climb from x ends below the &.
      while (parent instanceof GoParenthesesExpr ||
             parent instanceof GoReferenceExpression && ((GoReferenceExpression)parent).getQualifier() == current ||
             parent instanceof GoIndexOrSliceExpr && ((GoIndexOrSliceExpr)parent).getExpression() == current) {
        current = parent;
        parent = parent.getParent();
      }
      // A usage that is only an index, like i in &a[i], stops at the index expression, whose
      // parent is not &, so it does not count.
      if (parent instanceof GoUnaryExpr && ((GoUnaryExpr)parent).getBitAnd() != null) return true;
    }
    return false;
  }

  /**
   * A value and the name of the predeclared type it has (int8 for a constant of type T int8), null
   * for an untyped one.
   */
  private record Constant(@NotNull Value<?> value, @Nullable String type) {
  }

  @Nullable
  private static Constant constant(@Nullable Value<?> value, @Nullable String type) {
    // No value means no constant, so callers can pass a possibly-null value straight through.
    return value != null ? new Constant(value, type) : null;
  }

  /**
   * The constant with iota standing for the given spec index (-1 outside a const declaration).
   */
  @Nullable
  private static Constant evaluate(@Nullable GoExpression e, int iota) {
    if (e instanceof GoParenthesesExpr) return evaluate(((GoParenthesesExpr)e).getExpression(), iota);
    if (e instanceof GoStringLiteral) {
      // An invalid escape leaves decoded.correct false and gives no value; a valid string is
      // untyped.
      GoStringUtil.GoDecodedString decoded = GoStringUtil.decodeStringLiteralExpression(e.getText());
      return decoded.correct ? new Constant(Value.of(decoded.unescapedString), null) : null;
    }
    if (e instanceof GoLiteral) return constant(literal((GoLiteral)e), null);
    if (e instanceof GoReferenceExpression) {
      PsiElement target = ((GoReferenceExpression)e).resolve();
      if (!(target instanceof GoConstDefinition)) return null;
      // The builtin iota takes the spec index passed in, so in the third spec of a const block it
      // is 2; a user constant that happens to be named iota goes through named like any other.
      if ("iota".equals(((GoConstDefinition)target).getName()) && GoPsiImplUtil.builtin(target)) {
        return iota >= 0 ? new Constant(Value.of(BigInteger.valueOf(iota)), null) : null;
      }
      // Cached per definition until the next PSI change; the cycle check in named runs only when
      // no cached value exists.
      return CachedValuesManager.getCachedValue(target, () -> CachedValueProvider.Result.create(
        named((GoConstDefinition)target), PsiModificationTracker.MODIFICATION_COUNT));
    }
    if (e instanceof GoUnaryExpr) {
      Constant operand = evaluate(((GoUnaryExpr)e).getExpression(), iota);
      // The operand's type carries over, so -int8(3) stays int8.
      return operand != null ? constant(unary(operator(((GoUnaryExpr)e).getOperator()), operand), operand.type) : null;
    }
    if (e instanceof GoBinaryExpr) {
      GoBinaryExpr binary = (GoBinaryExpr)e;
      Constant left = evaluate(binary.getLeft(), iota);
      // The right side is not evaluated once the left has no value.
      Constant right = left != null ? evaluate(binary.getRight(), iota) : null;
      return right != null ? binary(operator(binary.getOperator()), left, right) : null;
    }
    // Any other node kind, such as an index expression or a composite literal, has no value.
    return e instanceof GoCallExpr ? call((GoCallExpr)e, iota) : null;
  }

  /**
   * The value of a named constant: its expression (or the one it repeats) with its own iota,
   * converted to the type of the spec that has that expression.
   */
  @Nullable
  private static Constant named(@NotNull GoConstDefinition definition) {
    Set<GoConstDefinition> inProgress = IN_PROGRESS.get();
    // add returns false when this definition is already being evaluated further up this thread's
    // stack, which ends the cycle with null.
    if (!inProgress.add(definition)) return null;
    try {
      GoConstSpec spec = PsiTreeUtil.getParentOfType(definition, GoConstSpec.class);
      // For a spec that omits its expressions this is the expression of an earlier spec, evaluated
      // with this spec's iota: in const (A int8 = iota; B), B evaluates iota as 1 and takes int8
      // from A's spec.
      GoExpression expression = definition.findExpression();
      Constant constant = spec != null ? evaluate(expression, iota(spec)) : null;
      GoConstSpec typeSpec = PsiTreeUtil.getParentOfType(expression, GoConstSpec.class);
      GoType type = typeSpec != null ? typeSpec.getType() : null;
      // Without an explicit type the constant stays untyped and keeps the kind of its value.
      if (constant == null || type == null) return constant;
      String typeName = basicTypeName(type, definition);
      // The value must fit the kind of the type, without conversion rules: const x int = 1.5 has
      // no value, while const y float64 = 1 becomes 1 as a BigDecimal.
      return typeName != null ? constant(convert(constant.value, typeName, false), typeName) : null;
    }
    finally {
      inProgress.remove(definition);
    }
  }

  /**
   * Counts the const specs before this one in the same declaration: the first is 0, the next 1,
   * and so on.
   */
  private static int iota(@NotNull GoConstSpec spec) {
    int index = 0;
    for (GoConstSpec s = PsiTreeUtil.getPrevSiblingOfType(spec, GoConstSpec.class); s != null; s = PsiTreeUtil.getPrevSiblingOfType(s, GoConstSpec.class)) {
      index++;
    }
    return index;
  }

  @Nullable
  private static Value<?> literal(@NotNull GoLiteral literal) {
    PsiElement token = literal.getFirstChild();
    IElementType type = token != null ? token.getNode().getElementType() : null;
    // Underscores are digit separators, so 1_000 parses as 1000; rune literals are decoded from
    // the unstripped text.
    String text = token != null ? token.getText().replace("_", "") : "";
    try {
      if (type == GoTypes.CHAR) {
        int codePoint = GoStringUtil.decodeRune(token.getText());
        // A negative code point from decodeRune marks a rune literal with no value.
        return codePoint >= 0 ? Value.of(BigInteger.valueOf(codePoint)) : null;
      }
      if (type == GoTypes.FLOAT) return Value.of(parseFloat(text));
      // The trailing i is cut off; the imaginary part is held as a double, so it has complex128
      // precision.
      if (type == GoTypes.FLOATI) return Value.of(new Complex(0, parseFloat(text.substring(0, text.length() - 1)).doubleValue()));
      if (type == GoTypes.DECIMALI) return Value.of(new Complex(0, parseInteger(text.substring(0, text.length() - 1), true).doubleValue()));
      if (type == GoTypes.INT || type == GoTypes.HEX || type == GoTypes.OCT || type == GoTypes.BIN) return Value.of(parseInteger(text, false));
    }
    catch (NumberFormatException | ArithmeticException ignored) {
    }
    return null;
  }

  /**
   * An integer literal without underscores; in an imaginary literal a leading 0 does not make it
   * octal (0123i is 123i).
   */
  @NotNull
  private static BigInteger parseInteger(@NotNull String text, boolean imaginary) {
    // With a leading 0, a second character x, b or o picks radix 16, 2 or 8 (0x1F is 31, 0o17 is
    // 15); any other 0-prefixed integer is old-style octal (017 is 15) unless imaginary, and a
    // lone 0 is decimal.
    if (text.length() > 1 && text.charAt(0) == '0') {
      char prefix = Character.toLowerCase(text.charAt(1));
      int radix = prefix == 'x' ? 16 : prefix == 'b' ? 2 : prefix == 'o' ? 8 : 0;
      if (radix > 0) return new BigInteger(text.substring(2), radix);
      if (!imaginary) return new BigInteger(text.substring(1), 8);
    }
    return new BigInteger(text, 10);
  }

  /**
   * A decimal or hex float literal (0x1.8p3) without underscores, exactly.
   */
  @NotNull
  private static BigDecimal parseFloat(@NotNull String text) {
    if (!text.startsWith("0x") && !text.startsWith("0X")) return new BigDecimal(text);
    // The exponent after p is a power of two; whichever of p or P occurs is used.
    int p = Math.max(text.indexOf('p'), text.indexOf('P'));
    String mantissa = p >= 0 ? text.substring(2, p) : text.substring(2);
    int dot = mantissa.indexOf('.');
    // Each hex digit after the point is four bits, so 0x1.8p3 has digits 0x18 = 24 and exponent 3
    // - 4 = -1, giving 24 / 2 = 12.
    int exponent = (p >= 0 ? Integer.parseInt(text.substring(p + 1)) : 0) - (dot >= 0 ? 4 * (mantissa.length() - dot - 1) : 0);
    if (Math.abs(exponent) > MAX_SHIFT) throw new ArithmeticException("exponent too large");
    BigInteger digits = new BigInteger(mantissa.replace(".", ""), 16);
    // Dividing by a power of two always ends in a finite decimal, so this exact divide needs no
    // MathContext.
    return exponent >= 0 ? new BigDecimal(digits.shiftLeft(exponent)) : new BigDecimal(digits).divide(new BigDecimal(BigInteger.ONE.shiftLeft(-exponent)));
  }

  @Nullable
  private static Value<?> unary(@Nullable IElementType operator, @NotNull Constant operand) {
    Object value = operand.value.get();
    // ! applies to booleans only and unary + to numbers only; any mismatch gives null.
    if (operator == GoTypes.NOT) return value instanceof Boolean ? Value.of(!(Boolean)value) : null;
    if (operator == GoTypes.PLUS) return rank(value) >= 0 ? operand.value : null;
    if (operator == GoTypes.MINUS) {
      if (value instanceof BigInteger) return Value.of(((BigInteger)value).negate());
      if (value instanceof BigDecimal) return Value.of(((BigDecimal)value).negate());
      return value instanceof Complex ? Value.of(new Complex(-((Complex)value).re(), -((Complex)value).im())) : null;
    }
    if (operator != GoTypes.BIT_XOR || !(value instanceof BigInteger)) return null;
    String type = operand.type;
    // Width for unsigned types: uint and uintptr count as 64 bits, uint8 to uint64 use their
    // suffix; signed and untyped operands get 0.
    int bits = type == null || !type.startsWith("uint") ? 0 : type.equals("uint") || type.equals("uintptr") ? 64 : Integer.parseInt(type.substring(4));
    // ^x of an unsigned type flips its bits; of other integers it is -x-1
    return Value.of(bits > 0 ? ((BigInteger)value).xor(BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE)) : ((BigInteger)value).not());
  }

  /**
   * An operation on two constants: the untyped one takes the type of the typed one first, and a
   * comparison gives an untyped bool.
   */
  @Nullable
  private static Constant binary(@Nullable IElementType operator, @NotNull Constant left, @NotNull Constant right) {
    if (operator == GoTypes.SHIFT_LEFT || operator == GoTypes.SHIFT_RIGHT) {
      BigInteger value = integer(left.value), count = integer(right.value);
      // The count must be a whole number from 0 to MAX_SHIFT and the value must be whole too, so
      // an untyped 2.0 << 3 is 16, while 1 << -1 and 1 << 0.5 have no value.
      if (value == null || count == null || count.signum() < 0 || count.compareTo(BigInteger.valueOf(MAX_SHIFT)) > 0) return null;
      // A typed float cannot be shifted even when whole; the result keeps the left operand's type.
      if (left.type != null && !(left.value.get() instanceof BigInteger)) return null;
      return new Constant(Value.of(operator == GoTypes.SHIFT_LEFT ? value.shiftLeft(count.intValue()) : value.shiftRight(count.intValue())), left.type);
    }
    // When both sides are typed, the left type is used.
    String type = left.type != null ? left.type : right.type;
    // Only an untyped side is converted, to the kind of the other side's type: in int8(1) + 2.5
    // the 2.5 cannot be an integer, so the sum has no value.
    Value<?> leftValue = type != null && left.type == null ? convert(left.value, type, false) : left.value;
    Value<?> rightValue = type != null && right.type == null ? convert(right.value, type, false) : right.value;
    if (leftValue == null || rightValue == null) return null;
    Value<?> comparison = compare(operator, leftValue, rightValue);
    // Comparisons are tried first and give an untyped bool; other operators fall through to
    // operation and keep the shared type.
    return comparison != null ? new Constant(comparison, null) : constant(operation(operator, leftValue, rightValue), type);
  }

  @Nullable
  private static Value<?> operation(@Nullable IElementType operator, @NotNull Value<?> leftValue, @NotNull Value<?> rightValue) {
    Object left = leftValue.get(), right = rightValue.get();
    if (left instanceof Boolean && right instanceof Boolean) {
      if (operator == GoTypes.COND_AND) return Value.of((Boolean)left && (Boolean)right);
      return operator == GoTypes.COND_OR ? Value.of((Boolean)left || (Boolean)right) : null;
    }
    if (left instanceof String && right instanceof String) return operator == GoTypes.PLUS ? Value.of(left + (String)right) : null;
    // The wider kind of the two numbers decides the arithmetic: an integer with a float is float
    // and anything with a complex is complex, so 1 / 2.0 is 0.5.
    int rank = Math.max(rank(left), rank(right));
    // A non-number on either side, such as a bool with a string, has no value.
    if (rank(left) < 0 || rank(right) < 0) return null;
    if (rank == 2) {
      Complex l = leftValue.getComplex(), r = rightValue.getComplex();
      // Complex values support only +, -, * and /.
      Complex result = l == null || r == null ? null : operator == GoTypes.PLUS ? l.plus(r) : operator == GoTypes.MINUS ? l.minus(r) :
                       operator == GoTypes.MUL ? l.times(r) : operator == GoTypes.QUOTIENT ? l.div(r) : null;
      return result != null ? Value.of(result) : null;
    }
    if (rank == 1) {
      BigDecimal l = leftValue.toBigDecimal(), r = rightValue.toBigDecimal();
      if (l == null || r == null) return null;
      if (operator == GoTypes.PLUS) return Value.of(l.add(r, PRECISION));
      if (operator == GoTypes.MINUS) return Value.of(l.subtract(r, PRECISION));
      if (operator == GoTypes.MUL) return Value.of(l.multiply(r, PRECISION));
      // Float division by zero has no value.
      return operator == GoTypes.QUOTIENT && r.signum() != 0 ? Value.of(l.divide(r, PRECISION)) : null;
    }
    // Both are integers here, since rank 0 is given only to BigInteger.
    BigInteger x = (BigInteger)left, y = (BigInteger)right;
    if (operator == GoTypes.PLUS) return Value.of(x.add(y));
    if (operator == GoTypes.MINUS) return Value.of(x.subtract(y));
    if (operator == GoTypes.MUL) return Value.of(x.multiply(y));
    // BigInteger division truncates toward zero and its remainder takes the sign of the dividend,
    // as in Go: -7 / 2 is -3 and -7 % 2 is -1.
    if (operator == GoTypes.QUOTIENT) return y.signum() != 0 ? Value.of(x.divide(y)) : null;
    if (operator == GoTypes.REMAINDER) return y.signum() != 0 ? Value.of(x.remainder(y)) : null;
    if (operator == GoTypes.BIT_AND) return Value.of(x.and(y));
    if (operator == GoTypes.BIT_OR) return Value.of(x.or(y));
    if (operator == GoTypes.BIT_XOR) return Value.of(x.xor(y));
    // &^ clears in x the bits set in y: 6 &^ 3 is 4.
    return operator == GoTypes.BIT_CLEAR ? Value.of(x.andNot(y)) : null;
  }

  /**
   * The value of a comparison; null for other operators and for values that do not compare.
   */
  @Nullable
  private static Value<?> compare(@Nullable IElementType operator, @NotNull Value<?> left, @NotNull Value<?> right) {
    boolean equality = operator == GoTypes.EQ || operator == GoTypes.NOT_EQ;
    if (!equality && operator != GoTypes.LESS && operator != GoTypes.LESS_OR_EQUAL && operator != GoTypes.GREATER &&
        operator != GoTypes.GREATER_OR_EQUAL) {
      return null;
    }
    int sign;
    // Strings compare by code point and numbers by their BigDecimal values.
    if (left.get() instanceof String && right.get() instanceof String) {
      sign = compareCodePoints((String)left.get(), (String)right.get());
    }
    else if (left.toBigDecimal() != null && right.toBigDecimal() != null) {
      sign = left.toBigDecimal().compareTo(right.toBigDecimal());
    }
    else if (equality && (left.get() instanceof Boolean) == (right.get() instanceof Boolean) && rank(left.get()) >= 0 == rank(right.get()) >= 0) {
      sign = left.equals(right) ? 0 : 1;
    }
    else {
      return null;
    }
    if (operator == GoTypes.EQ) return Value.of(sign == 0);
    if (operator == GoTypes.NOT_EQ) return Value.of(sign != 0);
    if (operator == GoTypes.LESS) return Value.of(sign < 0);
    if (operator == GoTypes.LESS_OR_EQUAL) return Value.of(sign <= 0);
    return Value.of(operator == GoTypes.GREATER ? sign > 0 : sign >= 0);
  }

  /**
   * Compares by code points, which is the order of the UTF-8 bytes Go compares.
   */
  private static int compareCodePoints(@NotNull String left, @NotNull String right) {
    int i = 0, j = 0;
    // Java's char order differs from UTF-8 byte order above U+FFFF: U+FFFF sorts before U+1F600 by
    // code point and in UTF-8, but after it by UTF-16 unit.
    while (i < left.length() && j < right.length()) {
      int l = left.codePointAt(i), r = right.codePointAt(j);
      if (l != r) return Integer.compare(l, r);
      i += Character.charCount(l);
      j += Character.charCount(r);
    }
    // When one string is a prefix of the other, the shorter sorts first: comparing false with true
    // gives -1.
    return Boolean.compare(i < left.length(), j < right.length());
  }

  /**
   * 0 for integers, 1 for floats, 2 for complex numbers, -1 for other values.
   */
  private static int rank(@NotNull Object value) {
    return value instanceof BigInteger ? 0 : value instanceof BigDecimal ? 1 : value instanceof Complex ? 2 : -1;
  }

  /**
   * A number with a whole value as an integer (an untyped 2.0 may be shifted), else null.
   */
  @Nullable
  private static BigInteger integer(@NotNull Value<?> number) {
    BigDecimal real = number.toBigDecimal();
    try {
      // toBigIntegerExact throws for a fraction, so 2.0 gives 2 and 2.5 gives null; a value with
      // no BigDecimal form gives null.
      return real != null ? real.toBigIntegerExact() : null;
    }
    catch (ArithmeticException e) {
      return null;
    }
  }

  @Nullable
  private static Constant call(@NotNull GoCallExpr call, int iota) {
    PsiElement target = callee(call);
    List<GoExpression> arguments = arguments(call);
    if (target instanceof GoTypeSpec) {
      // A conversion needs exactly one argument and a target with a basic name; the argument is
      // converted with conversion rules, so string(65) is "A".
      String typeName = arguments.size() == 1 ? basicTypeName(((GoTypeSpec)target).getSpecType(), call) : null;
      Constant argument = typeName != null ? evaluate(arguments.get(0), iota) : null;
      return argument != null ? constant(convert(argument.value, typeName, true), typeName) : null;
    }
    // Other calls need a builtin function; user functions and unsafe.Sizeof have no value.
    if (!(target instanceof GoFunctionDeclaration) || !GoPsiImplUtil.builtin(target)) return null;
    String name = ((GoFunctionDeclaration)target).getName();
    if (("len".equals(name) || "cap".equals(name)) && arguments.size() == 1) {
      Constant argument = "len".equals(name) ? evaluate(arguments.get(0), iota) : null;
      String string = argument != null ? argument.value.getString() : null;
      // len of a string constant is its UTF-8 byte count, typed int: len("é") is 2.
      if (string != null) return new Constant(Value.of(BigInteger.valueOf(string.getBytes(StandardCharsets.UTF_8).length)), "int");
      // For arrays the length is the array type's length expression, evaluated with iota -1, and
      // only when isConstant accepts the call, which rules out operands with calls or receives.
      GoArrayOrSliceType array = isConstant(call) ? arrayType(arguments.get(0)) : null;
      Constant length = array != null ? evaluate(array.getExpression(), -1) : null;
      BigInteger integer = length != null ? integer(length.value) : null;
      return integer != null ? new Constant(Value.of(integer), "int") : null;
    }
    if (("real".equals(name) || "imag".equals(name)) && arguments.size() == 1) {
      Constant argument = evaluate(arguments.get(0), iota);
      Complex c = argument != null ? argument.value.getComplex() : null;
      // Infinite or NaN parts give no value.
      if (c == null || !Double.isFinite(c.re()) || !Double.isFinite(c.im())) return null;
      // The result type follows the argument: complex64 gives float32, complex128 gives float64,
      // anything else stays untyped.
      String type = "complex64".equals(argument.type) ? "float32" : "complex128".equals(argument.type) ? "float64" : null;
      // For a non-complex argument, real returns the value itself and imag returns 0.
      if (!(argument.value.get() instanceof Complex)) return new Constant("real".equals(name) ? argument.value : Value.of(BigInteger.ZERO), type);
      return new Constant(Value.of(new BigDecimal("real".equals(name) ? c.re() : c.im())), type);
    }
    if ("complex".equals(name) && arguments.size() == 2) {
      Constant re = evaluate(arguments.get(0), iota), im = evaluate(arguments.get(1), iota);
      Double r = re != null && !(re.value.get() instanceof Complex) ? re.value.getDouble() : null;
      Double i = im != null && !(im.value.get() instanceof Complex) ? im.value.getDouble() : null;
      // The part type comes from the real argument when it is typed, else from the imaginary one;
      // float32 makes complex64 and float64 makes complex128.
      String floatType = re != null && re.type != null ? re.type : im != null ? im.type : null;
      String type = "float32".equals(floatType) ? "complex64" : "float64".equals(floatType) ? "complex128" : null;
      // Both parts are held as doubles, and a complex argument to complex gives no value.
      return r != null && i != null ? new Constant(Value.of(new Complex(r, i)), type) : null;
    }
    return null;
  }


  /**
   * What the callee of a call names: a type for a conversion, a function.
   */
  @Nullable
  private static PsiElement callee(@NotNull GoCallExpr call) {
    // Parentheses around the callee are removed, so (int8)(3) converts like int8(3); a callee that
    // is not a reference, such as a function literal, yields null.
    GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
    return callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
  }

  @NotNull
  private static List<GoExpression> arguments(@NotNull GoCallExpr call) {
    GoArgumentList list = call.getArgumentList();
    // A call spreading a slice with ... is treated as having no arguments, so every arity check on
    // it fails.
    return list != null && !list.isVariadic() ? list.getExpressionList() : Collections.emptyList();
  }

  /**
   * The array type of an expression of an array or pointer-to-array type.
   */
  @Nullable
  private static GoArrayOrSliceType arrayType(@NotNull GoExpression e) {
    GoType type = e.getGoUnderlyingType(null);
    // A pointer to an array is followed once, since len and cap accept *[N]T; a slice yields null.
    if (type instanceof GoPointerType && ((GoPointerType)type).getType() != null) type = ((GoPointerType)type).getType().getUnderlyingType(e);
    return type instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)type).isArray() ? (GoArrayOrSliceType)type : null;
  }

  /**
   * The name of the predeclared type a type stands for (int8 for type T int8), or null.
   */
  @Nullable
  private static String basicTypeName(@Nullable GoType type, @NotNull PsiElement context) {
    String name = GoTypeUtil.basicName(type, context);
    return name != null && BASIC_TYPES.contains(name) ? name : null;
  }

  /**
   * The value in the kind of a predeclared type; null when it cannot have it (1.5 as an int). An
   * explicit conversion also turns an integer into the string of that code point.
   */
  @Nullable
  private static Value<?> convert(@NotNull Value<?> value, @NotNull String typeName, boolean conversion) {
    Object v = value.get();
    if (typeName.equals("bool")) return v instanceof Boolean ? value : null;
    if (typeName.equals("string")) {
      if (v instanceof String) return value;
      if (!conversion || !(v instanceof BigInteger)) return null;
      BigInteger codePoint = (BigInteger)v;
      // Out-of-range and surrogate code points become the replacement character U+FFFD, as with
      // string(-1); the range check runs first, so intValue is read only for values that fit in an
      // int.
      boolean valid = codePoint.signum() >= 0 && codePoint.compareTo(BigInteger.valueOf(Character.MAX_CODE_POINT)) <= 0 &&
                      (codePoint.intValue() < 0xD800 || codePoint.intValue() > 0xDFFF);
      return Value.of(new String(Character.toChars(valid ? codePoint.intValue() : 0xFFFD)));
    }
    // Complex and float targets take the value's getComplex or toBigDecimal form; a null form
    // means no value.
    if (typeName.startsWith("complex")) {
      Complex complex = value.getComplex();
      return complex != null ? Value.of(complex) : null;
    }
    if (typeName.startsWith("float")) {
      BigDecimal real = value.toBigDecimal();
      return real != null ? Value.of(real) : null;
    }
    // Every other name in BASIC_TYPES is an integer type: the value must be whole, so 2.0 becomes
    // 2 and 1.5 gives null.
    BigInteger integer = integer(value);
    return integer != null ? Value.of(integer) : null;
  }

  @Nullable
  private static IElementType operator(@Nullable PsiElement operator) {
    // The token type of an operator element, or null when the node has no operator.
    return operator != null ? operator.getNode().getElementType() : null;
  }
}
