package com.selradex.psi;

/**
 * What stands before the dot of a qualified reference: an expression, or a package name in a
 * type reference.
 */
public interface GoQualifier extends GoCompositeElement {
}
