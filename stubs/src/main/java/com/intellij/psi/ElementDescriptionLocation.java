// Host stand-in (stubs/): a place an element is described in (see ElementDescriptionUtil), e.g. the
// type column of the usage view.
package com.intellij.psi;

public interface ElementDescriptionLocation {
}
