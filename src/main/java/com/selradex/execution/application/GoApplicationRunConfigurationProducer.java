/*
 * Builds and recognizes Go Build configurations for a place in the code.
 * setupConfigurationFromContext picks PACKAGE when the place is a package clause of a non-test Go
 * file. Otherwise it picks FILE with the context's non-test files, and it fails when neither gives
 * anything. isConfigurationFromContext repeats the same choice and compares the result with an
 * existing configuration, so the two methods must stay in step for existing configurations to be
 * matched.
 */
package com.selradex.execution.application;

import com.selradex.execution.GoRunConfigurationProducerBase;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.psi.GoFile;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Makes a Go Build configuration from a place in the code: the package of a package clause (PACKAGE), else
 * the selected Go files or the file of the place, test files left out (FILE).
 */
public class GoApplicationRunConfigurationProducer extends GoRunConfigurationProducerBase<GoApplicationConfiguration> {
  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // The type has exactly one factory, so index 0 is that factory.
    return GoApplicationRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull GoApplicationConfiguration configuration, @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    PsiElement element = getContextElement(context);
    if (element == null) return false;
    PsiFile file = element.getContainingFile();
    String importPath = packageToBuild(element);
    // The file list is computed only when there is no package. For example, a package clause in
    // util_test.go gives no import path, and if the context holds only that file, the filtered
    // list is empty and no configuration is made.
    List<String> paths = importPath == null ? filesToBuild(context, file) : List.of();
    if (importPath == null && paths.isEmpty()) return false;
    // The module and shared settings are applied only after both checks above have passed.
    prepareConfigurationFromContext(configuration, findModule(file, context));
    if (importPath != null) {
      configuration.setKind(GoApplicationConfiguration.Kind.PACKAGE);
      configuration.setPackage(importPath);
    }
    else {
      configuration.setKind(GoApplicationConfiguration.Kind.FILE);
      configuration.setFilePaths(paths);
    }
    configuration.setGeneratedName();
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull GoApplicationConfiguration configuration, @NotNull ConfigurationContext context) {
    PsiElement element = getContextElement(context);
    if (!isConfigurationFromTheSameModule(configuration, element)) return false;
    String importPath = packageToBuild(element);
    if (importPath != null) return configuration.getKind() == GoApplicationConfiguration.Kind.PACKAGE && importPath.equals(configuration.getPackage());
    // This uses list equality, so the same files in a different order count as a different
    // configuration.
    return configuration.getKind() == GoApplicationConfiguration.Kind.FILE &&
           configuration.getFilePaths().equals(filesToBuild(context, element.getContainingFile()));
  }

  /** The import path of the package whose package clause the element is in, or null. */
  @Nullable
  private static String packageToBuild(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return isPackageContext(element) && file instanceof GoFile && !GoTestFinder.isTestFile(file) ? ((GoFile)file).getImportPath(false) : null;
  }

  @NotNull
  private List<String> filesToBuild(@NotNull ConfigurationContext context, @Nullable PsiFile file) {
    PsiManager manager = PsiManager.getInstance(context.getProject());
    // Each file's PSI file is checked so that test files are dropped, and the result holds
    // system-independent paths. For example, selecting main.go and main_test.go gives only the
    // path of main.go.
    return ContainerUtil.map(ContainerUtil.filter(getFilesFromContext(context, file), f -> !GoTestFinder.isTestFile(manager.findFile(f))),
                             VirtualFile::getPath);
  }
}
