/*
 * Limits the per-module check to modules that contain a file with a given name. Each file with
 * that name in the module's content scope is passed to the subclass's file-level check, and the
 * first positive answer enables the module.
 */
package com.selradex.tools;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class GoFileBasedToolIntegrator extends GoExternalToolIntegratorBase {
  public GoFileBasedToolIntegrator(@NotNull Project project) { super(project); }

  @Override
  protected boolean canEnableIntegration(@NotNull Module module, @NotNull ProgressIndicator indicator) {
    GlobalSearchScope scope = module.getModuleContentScope();
    String integrationFileName = getIntegrationFileName();
    // An empty name skips the index search, and every module answers false.
    if (integrationFileName.isEmpty()) return false;
    Collection<VirtualFile> integrationFiles = FilenameIndex.getVirtualFilesByName(myProject, integrationFileName, scope);
    for (VirtualFile file : integrationFiles) {
      // Checked before each file, so a long list of matches stops as soon as the background task
      // is cancelled; checkCanceled throws instead of returning.
      indicator.checkCanceled();
      if (canEnableIntegration(module, file, indicator)) return true;
    }
    return false;
  }

  @NotNull
  protected abstract String getIntegrationFileName();

  protected abstract boolean canEnableIntegration(@NotNull Module module,
                                                  @NotNull VirtualFile contextFile,
                                                  @NotNull ProgressIndicator indicator);
}
