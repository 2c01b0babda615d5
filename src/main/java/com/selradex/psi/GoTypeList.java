/*
 * A list of types treated as one type, such as a result with several values.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoTypeList extends GoType {
  @NotNull List<GoType> getTypeList();
}
