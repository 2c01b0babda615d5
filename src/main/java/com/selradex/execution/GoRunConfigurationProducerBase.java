/*
 * Builds Go run configurations from an editor or project-view context and gives subclasses shared
 * helpers for it. createConfigurationFromContext defers to the platform producer, then lets the
 * registered run-configuration extensions adjust the result at the context location. The helpers
 * take the context element only when it is valid and inside the project, collect the selected Go
 * files, and choose a module: the first Go module for scratch files, otherwise the context module
 * only if it is a Go module. prepareConfigurationFromContext then binds that module and, where the
 * SDK supports the compiler cache, removes the install parameter from the tool parameters.
 */
package com.selradex.execution;

import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoRunConfigurationProducerBase<T extends GoRunConfigurationBase<?>> extends LazyRunConfigurationProducer<T>
  implements Cloneable {
  /**
   * The SDK is looked up for the given module, which may be null; the module is stored on the
   * configuration exactly as passed.
   */
  protected void prepareConfigurationFromContext(@NotNull T configuration, @Nullable Module module) {
    GoSdk sdk = GoSdkService.getInstance(configuration.getProject()).getSdk(module);
    if (sdk.supportsCompilerCache()) {
      configuration.setGoToolParams(GoRunUtil.filterOutInstallParameter(configuration.getGoToolParams()));
    }
    configuration.setModule(module);
  }

  @Contract("_, null -> false")
  protected boolean isConfigurationFromTheSameModule(@NotNull T configuration, @Nullable PsiElement contextElement) {
    if (contextElement == null) return false;

    // Comparing.equal treats two nulls as equal, so an element outside any module matches a
    // configuration that has no module.
    return Comparing.equal(GoUtil.module(contextElement), configuration.getConfigurationModule().getModule());
  }

  @Contract("!null, _ -> !null; null, _ -> null")
  private static ConfigurationFromContext applyRunConfigurationExtensions(@Nullable ConfigurationFromContext config,
                                                                          @NotNull ConfigurationContext context) {
    // The same instance is always returned; extensions run only for Go configurations when the
    // context has a location, otherwise it passes through untouched.
    if (config != null) {
      RunConfiguration configuration = config.getConfiguration();
      Location location = context.getLocation();
      if (configuration instanceof GoRunConfigurationBase && location != null) {
        GoRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration((GoRunConfigurationBase<?>)configuration, location);
      }
    }
    return config;
  }

  @Contract("null -> false")
  public static boolean isPackageContext(@Nullable PsiElement contextElement) {
    // getNonStrictParentOfType checks the element itself too, so a package clause or anything
    // inside one counts; null gives false.
    return PsiTreeUtil.getNonStrictParentOfType(contextElement, GoPackageClause.class) != null;
  }

  @Override
  @Nullable
  public ConfigurationFromContext createConfigurationFromContext(ConfigurationContext context) {
    return applyRunConfigurationExtensions(super.createConfigurationFromContext(context), context);
  }

  @NotNull
  protected List<VirtualFile> getFilesFromContext(@Nullable ConfigurationContext context, @Nullable PsiFile contextFile) {
    // A multi-file selection in the context wins over contextFile; with no context there is
    // neither selection nor project.
    VirtualFile[] files = context != null ? CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(context.getDataContext()) : null;
    Project project = context != null ? context.getProject() : null;
    if (files != null && files.length > 0) {
      // Only files in the project that resolve to Go PSI files are kept, so a non-empty selection
      // can still yield an empty list.
      return ContainerUtil.filter(files, (Condition<VirtualFile>)file -> {
        if (!GoUtil.isInProject(project, file)) return false;
        return PsiManager.getInstance(project).findFile(file) instanceof GoFile;
      });
    }
    // With no selection the list holds the context file's virtual file when it is a GoFile, and is
    // empty otherwise.
    return ContainerUtil.createMaybeSingletonList(contextFile instanceof GoFile ? contextFile.getVirtualFile() : null);
  }

  @Nullable
  protected Module findModule(@Nullable PsiFile file, @NotNull ConfigurationContext context) {
    // Scratch files sit outside any module, so the project's first Go module is used, or null when
    // there is none.
    if (file != null && ScratchUtil.isScratch(file.getVirtualFile())) {
      return ContainerUtil.getFirstItem(GoSdkUtil.getGoModules(context.getProject()));
    }
    Module module = context.getModule();
    // A context module that is not a Go module gives null rather than a wrong module.
    return module != null && GoSdkService.getInstance(module.getProject()).isGoModule(module) ? module : null;
  }

  @Nullable
  protected PsiElement getContextElement(@Nullable ConfigurationContext context) {
    if (context == null) return null;

    PsiElement psiElement = context.getPsiLocation();
    if (psiElement == null || !psiElement.isValid()) return null;

    // A file or directory element is its own file system item; other elements use their containing
    // file, and a missing one passes null to the project check.
    PsiFileSystemItem psiFile = psiElement instanceof PsiFileSystemItem ? (PsiFileSystemItem)psiElement : psiElement.getContainingFile();
    if (!GoUtil.isInProject(psiElement.getProject(), psiFile != null ? psiFile.getVirtualFile() : null)) return null;

    return psiElement;
  }
}
