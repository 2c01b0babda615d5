/*
 * Wraps the platform member chooser dialog for Go member nodes, hides its copy-Javadoc option and
 * gives callers a selection list that is never null.
 */
package com.selradex.intentions.generate.constructor;

import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMemberChooser extends MemberChooser<GoMemberChooserNode> {
  public GoMemberChooser(@NotNull GoMemberChooserNode[] elements, @NotNull Project project, @Nullable JComponent[] optionControls) {
    super(elements, true, true, project, null, optionControls);
    setCopyJavadocVisible(false);
  }

  @NotNull
  @Override
  public List<GoMemberChooserNode> getSelectedElements() {
    // notNullize turns a null selection from the base dialog into an empty list, so callers can
    // iterate the result without a null check.
    return ContainerUtil.notNullize(super.getSelectedElements());
  }
}
