/*
 * One parameter name; isVariadic tells whether it takes the ... form.
 */
package com.selradex.psi;

public interface GoParamDefinition extends GoNamedElement {
  boolean isVariadic();
}
