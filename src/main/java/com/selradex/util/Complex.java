/*
 * Holds an immutable pair of doubles and computes complex sums, differences, products and
 * quotients with the textbook formulas, each returning a new instance.
 */
package com.selradex.util;

import java.math.BigDecimal;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value of a complex constant, with the precision of complex128.
 */
public final class Complex {
  private final double myRe;
  private final double myIm;

  public Complex(double re, double im) {
    myRe = re;
    myIm = im;
  }

  public double re() {
    return myRe;
  }

  public double im() {
    return myIm;
  }

  @NotNull
  public Complex plus(@NotNull Complex o) {
    return new Complex(myRe + o.myRe, myIm + o.myIm);
  }

  @NotNull
  public Complex minus(@NotNull Complex o) {
    return new Complex(myRe - o.myRe, myIm - o.myIm);
  }

  @NotNull
  public Complex times(@NotNull Complex o) {
    return new Complex(myRe * o.myRe - myIm * o.myIm, myRe * o.myIm + myIm * o.myRe);
  }

  /**
   * The quotient; null for a zero divisor, which Go rejects in constant expressions.
   */
  @Nullable
  public Complex div(@NotNull Complex o) {
    // d is the divisor's squared magnitude; the result multiplies by its conjugate and divides by
    // d, e.g. (1+2i)/(1+1i): d=2, re=(1+2)/2=1.5, im=(2-1)/2=0.5.
    double d = o.myRe * o.myRe + o.myIm * o.myIm;
    if (d == 0) return null;
    return new Complex((myRe * o.myRe + myIm * o.myIm) / d, (myIm * o.myRe - myRe * o.myIm) / d);
  }

  @Override
  public boolean equals(Object o) {
    // Adding 0.0 turns -0.0 into 0.0, so values whose parts differ only in the sign of zero are
    // equal; Double.compare also makes NaN equal NaN.
    return o instanceof Complex && Double.compare(((Complex)o).myRe + 0.0, myRe + 0.0) == 0 && Double.compare(((Complex)o).myIm + 0.0, myIm + 0.0) == 0;
  }

  @Override
  public int hashCode() {
    return myIm == 0 ? Double.hashCode(myRe + 0.0) : 31 * Double.hashCode(myRe + 0.0) + Double.hashCode(myIm + 0.0);
  }

  /**
   * As Go prints it, e.g. (1+2i).
   */
  @Override
  public String toString() {
    return "(" + format(myRe) + (myIm >= 0 || Double.isNaN(myIm) ? "+" : "") + format(myIm) + "i)";
  }

  @NotNull
  private static String format(double d) {
    // Whole finite values below 1e21 in magnitude print without fraction or exponent, e.g. 3.0 as
    // 3 and 1e20 in full digits; all others use Double.toString.
    return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e21 ? new BigDecimal(d).toPlainString() : String.valueOf(d);
  }
}
