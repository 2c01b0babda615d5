/*
 * Marker for declarations that may stand at file level; var and type declarations implement it.
 */
package com.selradex.psi;

public interface GoTopLevelDeclaration extends GoCompositeElement {
}
