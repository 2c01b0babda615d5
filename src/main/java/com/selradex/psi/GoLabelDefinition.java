/*
 * The label name declared by a labeled statement, a named element.
 */
package com.selradex.psi;

public interface GoLabelDefinition extends GoNamedElement {
}
