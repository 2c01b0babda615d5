package com.selradex.psi;

/**
 * An element that has a Go type: an expression or a declared name.
 */
public interface GoTypeOwner extends GoCompositeElement {
}
