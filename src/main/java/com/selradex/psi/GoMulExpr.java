/*
 * A binary expression type with no members beyond GoBinaryExpr.
 */
package com.selradex.psi;

public interface GoMulExpr extends GoBinaryExpr {
}
