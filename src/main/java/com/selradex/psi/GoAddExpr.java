/*
 * Binary expression type that adds nothing to GoBinaryExpr's left, right and operator accessors.
 */
package com.selradex.psi;

public interface GoAddExpr extends GoBinaryExpr {
}
