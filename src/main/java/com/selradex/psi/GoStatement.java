/*
 * Marker for statement nodes. GoVisitor passes each statement kind's visit on to visitStatement.
 */
package com.selradex.psi;

public interface GoStatement extends GoCompositeElement {
}
