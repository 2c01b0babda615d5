package com.selradex.actions.tool;

import com.selradex.util.GoExecutor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs go generate on the package of a directory.
 */
public class GoGenerateFileAction {
  private GoGenerateFileAction() {
  }

  /** "go generate PARAMETERS" run in the directory. */
  @NotNull
  public static GoExecutor goGenerateExecutor(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile directory,
                                              @NotNull String... parameters) {
    return GoExecutor.in(project, module).withWorkDirectory(directory.getPath()).withParameters(ArrayUtil.prepend("generate", parameters));
  }
}
