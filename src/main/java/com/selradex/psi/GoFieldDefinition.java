/*
 * One named field of a struct, a named element that has a type.
 */
package com.selradex.psi;

public interface GoFieldDefinition extends GoNamedElement {
}
