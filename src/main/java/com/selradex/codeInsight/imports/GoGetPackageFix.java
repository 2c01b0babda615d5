/*
 * A quick fix that runs "go get -t PATH/..." for an import path in the module of the element the
 * problem points at. After a successful run, it asks the virtual file system to refresh
 * asynchronously so the fetched sources can show up.
 */
package com.selradex.codeInsight.imports;

import com.selradex.util.GoExecutor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.selradex.util.GoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches a missing package with "go get".
 */
public class GoGetPackageFix implements LocalQuickFix {
  @NotNull private final String myImportPath;

  public GoGetPackageFix(@NotNull String importPath) {
    myImportPath = importPath;
  }

  @NotNull
  @Override
  public String getName() {
    // The name shows the exact command: for "a/b" it is "go get -t a/b/...". The -t flag also
    // fetches test dependencies, and /... covers every package under the path.
    return "go get -t " + myImportPath + "/...";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "go get package";
  }

  @Override
  public boolean startInWriteAction() {
    // The fix edits no PSI itself, so it starts outside a write action.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    goGetPackage(project, GoUtil.module(descriptor.getPsiElement()), myImportPath);
  }

  public static void goGetPackage(@NotNull Project project, @Nullable Module module, @NotNull String importPath) {
    GoExecutor.in(project, module).withParameters("get", "-t", importPath + "/...").executeWithOutput(result -> {
      // Only a SUCCEEDED status triggers the refresh; a failed run leaves the file system as it
      // was.
      if (result.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) VirtualFileManager.getInstance().asyncRefresh(null);
    });
  }
}
