// Host stand-in (stubs/): reformats code. This host has no formatter, so the simplest correct thing
// is done: the text is left as it is.
package com.intellij.psi.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class CodeStyleManager {
  @NotNull public static CodeStyleManager getInstance(@NotNull Project project) { return project.getService(CodeStyleManager.class); }

  /** Would fit the white space around a node just added to the parent; leaves the text unchanged. */
  public void reformatNewlyAddedElement(@NotNull ASTNode parent, @NotNull ASTNode addedElement) {}
}
