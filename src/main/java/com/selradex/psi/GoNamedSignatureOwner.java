/*
 * Joins named element and signature owner for functions, methods and method specs.
 */
package com.selradex.psi;

public interface GoNamedSignatureOwner extends GoNamedElement, GoSignatureOwner {
}
