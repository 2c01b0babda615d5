package com.selradex.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The value of a Go constant: a bool (Boolean), a string (String), an integer or rune (BigInteger,
 * exact), a float (BigDecimal), a complex number (Complex); or bytes read from a debugged program
 * (ByteArray). The getters give the value in the form asked for when it has one, else null.
 * Numbers are equal when their values are, whatever their form (1 equals 1.0).
 */
public final class Value<T> {
  @NotNull private final T myValue;

  private Value(@NotNull T value) {
    myValue = value;
  }

  @NotNull
  public static Value<Boolean> of(boolean value) {
    return new Value<>(value);
  }

  @NotNull
  public static Value<String> of(@NotNull String value) {
    return new Value<>(value);
  }

  @NotNull
  public static Value<BigInteger> of(@NotNull BigInteger value) {
    return new Value<>(value);
  }

  @NotNull
  public static Value<BigDecimal> of(@NotNull BigDecimal value) {
    return new Value<>(value);
  }

  @NotNull
  public static Value<Complex> of(@NotNull Complex value) {
    return new Value<>(value);
  }

  @NotNull
  public static Value<ByteArray> of(@NotNull ByteArray value) {
    return new Value<>(value);
  }

  @NotNull
  public T get() {
    return myValue;
  }

  @Nullable
  public Boolean getBool() {
    return myValue instanceof Boolean ? (Boolean)myValue : null;
  }

  @Nullable
  public String getString() {
    return myValue instanceof String ? (String)myValue : null;
  }

  @Nullable
  public byte[] getBytes() {
    return myValue instanceof ByteArray ? ((ByteArray)myValue).myBytes.clone() : null;
  }

  @Nullable
  public Complex getComplex() {
    if (myValue instanceof Complex) return (Complex)myValue;
    Double real = getDouble();
    return real != null ? new Complex(real, 0) : null;
  }

  /**
   * The value as a double when it is a real number (a complex one with no imaginary part counts).
   */
  @Nullable
  public Double getDouble() {
    if (myValue instanceof BigInteger) return ((BigInteger)myValue).doubleValue();
    if (myValue instanceof BigDecimal) return ((BigDecimal)myValue).doubleValue();
    if (myValue instanceof Complex && ((Complex)myValue).im() == 0) return ((Complex)myValue).re();
    return null;
  }

  /**
   * The value as a long when it is a whole number that fits one.
   */
  @Nullable
  public Long getInteger() {
    BigDecimal decimal = toBigDecimal();
    if (decimal == null) return null;
    try {
      return decimal.longValueExact();
    }
    catch (ArithmeticException e) {
      return null;
    }
  }

  /**
   * The exact value of a real number, for integers, floats and complex numbers without an
   * imaginary part.
   */
  @Nullable
  public BigDecimal toBigDecimal() {
    if (myValue instanceof BigInteger) return new BigDecimal((BigInteger)myValue);
    if (myValue instanceof BigDecimal) return (BigDecimal)myValue;
    Complex complex = myValue instanceof Complex ? (Complex)myValue : null;
    return complex != null && complex.im() == 0 && Double.isFinite(complex.re()) ? new BigDecimal(complex.re()) : null;
  }

  private boolean isNumber() {
    return myValue instanceof BigInteger || myValue instanceof BigDecimal || myValue instanceof Complex;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Value)) return false;
    Value<?> other = (Value<?>)o;
    if (!isNumber() || !other.isNumber()) return myValue.equals(other.myValue);
    BigDecimal left = toBigDecimal(), right = other.toBigDecimal();
    if (left != null && right != null) return left.compareTo(right) == 0;
    return getComplex().equals(other.getComplex());
  }

  @Override
  public int hashCode() {
    return isNumber() ? getComplex().hashCode() : myValue.hashCode();
  }

  @Override
  public String toString() {
    return myValue instanceof BigDecimal ? ((BigDecimal)myValue).stripTrailingZeros().toString() : myValue.toString();
  }

  /**
   * Bytes of a value read from a debugged program, such as a []byte.
   */
  public static final class ByteArray {
    @NotNull private final byte[] myBytes;

    public ByteArray(@NotNull byte[] bytes) {
      myBytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ByteArray && Arrays.equals(myBytes, ((ByteArray)o).myBytes);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(myBytes);
    }

    @Override
    public String toString() {
      return Arrays.toString(myBytes);
    }
  }
}
