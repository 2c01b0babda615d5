/*
 * Holds the settings of a Go build configuration, which targets a package import path, a list of
 * files or a directory, chosen by myKind. Only the field matching myKind is checked and used for
 * the generated name, but all three are kept and saved. readExternal and writeExternal round-trip
 * every field through the XML element. checkConfiguration validates the chosen target, then, when
 * the program is run after the build, checks that the configured GOOS matches the host. The editor
 * form and GoApplicationRunningState both receive this object.
 */
package com.selradex.execution.application;

import com.selradex.GoOsManager;
import com.selradex.execution.GoModuleBasedConfiguration;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.ui.GoApplicationConfigurationEditorForm;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.stubs.index.GoFunctionIndex;
import com.selradex.stubs.index.GoIdFilter;
import com.selradex.util.GoUtil;
import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoApplicationConfiguration extends GoRunConfigurationBase<GoApplicationRunningState> {
  @NonNls private static final String FILE_PATH_ATTRIBUTE_NAME = "filePath";
  @NonNls private static final String PACKAGE_ATTRIBUTE_NAME = "package";
  @NonNls private static final String DIRECTORY_ATTRIBUTE_NAME = "directory";
  @NonNls private static final String KIND_ATTRIBUTE_NAME = "kind";
  @NonNls private static final String OUTPUT_DIRECTORY_ATTRIBUTE_NAME = "output_directory";
  @NonNls private static final String RUN_ATTRIBUTE_NAME = "run";
  /**
   * Kept as a string so one value serves as the field initializer, as the fallback in readExternal
   * and as the default passed to writeField.
   */
  private static final String MY_RUN_AFTER_BUILD_DEFAULT = "true";
  /**
   * All selected file paths joined into one string by GoRunUtil.PATHS_JOINER; getFilePaths splits
   * them back with PATHS_SPLITTER.
   */
  @NotNull private String myFilePaths;
  @NotNull private String myPackage;
  @NotNull private String myDirectoryPath;
  @Nullable private String myOutputDirectory;
  private boolean myRunAfterBuild = Boolean.parseBoolean(MY_RUN_AFTER_BUILD_DEFAULT);
  /**
   * New configurations start as FILE, whereas a saved element with no kind attribute is read back
   * as PACKAGE.
   */
  @NotNull private Kind myKind = Kind.FILE;

  /**
   * Uses the first factory of the type; file paths and directory both start at the working
   * directory, and the package is suggested from the project.
   */
  public GoApplicationConfiguration(Project project, String name, @NotNull ConfigurationType configurationType) {
    super(name, new GoModuleBasedConfiguration(project), configurationType.getConfigurationFactories()[0]);
    myFilePaths = getWorkingDirectory();
    myPackage = suggestPackagePath(project);
    myDirectoryPath = getWorkingDirectory();
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // notNullize turns an absent attribute into an empty string so the @NotNull fields never hold
    // null; only the output directory may stay null.
    myFilePaths = StringUtil.notNullize(readPathField(element, FILE_PATH_ATTRIBUTE_NAME));
    myPackage = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, PACKAGE_ATTRIBUTE_NAME));
    myDirectoryPath = StringUtil.notNullize(readPathField(element, DIRECTORY_ATTRIBUTE_NAME));
    myOutputDirectory = readPathField(element, OUTPUT_DIRECTORY_ATTRIBUTE_NAME);
    // A missing run field yields the "true" default, so older saved elements build and then run.
    myRunAfterBuild = Boolean.valueOf(JDOMExternalizerUtil.readField(element, RUN_ATTRIBUTE_NAME, MY_RUN_AFTER_BUILD_DEFAULT));

    try {
      String kindName = JDOMExternalizerUtil.readCustomField(element, KIND_ATTRIBUTE_NAME);
      // Kind.valueOf throws IllegalArgumentException for a name that matches no constant, for
      // example "TEST", which the catch below handles.
      myKind = kindName != null ? Kind.valueOf(kindName) : Kind.PACKAGE;
    }
    catch (IllegalArgumentException e) {
      myKind = !myPackage.isEmpty() ? Kind.PACKAGE : Kind.FILE; // unknown kind name: infer it from the saved package
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    // Always written, so a saved element read back never falls into the absent-kind PACKAGE
    // default; because the constant name is stored, renaming a Kind constant breaks saved
    // configurations.
    JDOMExternalizerUtil.writeCustomField(element, KIND_ATTRIBUTE_NAME, myKind.name());
    // Empty values are skipped, and readExternal turns their absence back into empty strings.
    writeNonEmptyPathField(element, FILE_PATH_ATTRIBUTE_NAME, myFilePaths);
    writeNonEmptyField(element, PACKAGE_ATTRIBUTE_NAME, myPackage);
    writeNonEmptyPathField(element, DIRECTORY_ATTRIBUTE_NAME, myDirectoryPath);
    writeNonEmptyPathField(element, OUTPUT_DIRECTORY_ATTRIBUTE_NAME, myOutputDirectory);
    JDOMExternalizerUtil.writeField(element, RUN_ATTRIBUTE_NAME, String.valueOf(myRunAfterBuild), MY_RUN_AFTER_BUILD_DEFAULT);
  }

  @Override
  public SettingsEditorGroup<GoApplicationConfiguration> createSettingsEditorGroup() {
    SettingsEditorGroup<GoApplicationConfiguration> group = new SettingsEditorGroup<>();
    group.addEditor(ExecutionBundle.message("run.configuration.configuration.tab.title"), new GoApplicationConfigurationEditorForm(getProject()));
    return group;
  }

  @NotNull
  @Override
  protected GoApplicationRunningState newRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module) {
    return new GoApplicationRunningState(env, module, this);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    switch (myKind) {
      case PACKAGE:
        Module module = getConfigurationModule().getModule();
        assert module != null;
        if (StringUtil.isEmptyOrSpaces(myPackage)) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.package.is.not.specified.error"));
        }
        Project project = module.getProject();
        // The working directory supplies the resolve context, so the import path is looked up as
        // seen from that directory.
        PsiDirectory psiWorkingDir = GoPsiUtil.findPsiDirectoryByUrl(project, getWorkingDirectoryUrl());
        ResolveState resolveState = GoPsiImplUtil.createContextOnElement(psiWorkingDir);
        Collection<GoPackage> packages = GoPackageUtil.findByImportPath(myPackage, project, module, resolveState);
        if (packages.isEmpty()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.package.error", myPackage));
        }
        // The main-function lookup needs indexes, so while the project is indexing a package with
        // several mains passes this check.
        if (!DumbService.isDumb(project)) {
          // Counts main functions found in production files of the matched packages, keeping only
          // those whose file is built for this module's target.
          Collection<GoFunctionDeclaration> functions = ContainerUtil.filter(
            GoFunctionIndex.find("main", project, GoPackageUtil.packagesScope(packages), GoIdFilter.getProductionFilter(project)),
            function -> GoUtil.matchedForModuleBuildTarget(function.getContainingFile(), module));
          // The quick fix switches to FILE so the user can pick one file, and renames the
          // configuration only when its name was generated, leaving user-chosen names alone.
          if (functions.size() > 1) {
            throw new RuntimeConfigurationError(
              GoBundle.message("go.execution.package.contains.several.mains.error", myPackage), () -> {
                setKind(Kind.FILE);
                if (isGeneratedName()) setGeneratedName();
              });
          }
        }
        break;
      case FILE:
        checkFileConfiguration();
        break;
      case DIRECTORY:
        VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(myDirectoryPath);
        if (directory == null || !directory.isDirectory()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.directory.error", myDirectoryPath));
        }
        break;
    }

    // Example: with run after build on, GOOS "windows" on a Linux host fails, and the quick fix
    // turns running off so a cross-compiled build still works; a GOOS outside these three values
    // is not checked.
    if (isRunAfterBuild()) {
      String goOs = GoRunUtil.getRunConfigurationGOOS(this);
      if ("linux".equals(goOs) && !GoOsManager.isLinux() || "windows".equals(goOs) && !GoOsManager.isWindows() || "darwin".equals(goOs) && !GoOsManager.isMac()) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.run.after.build.is.not.possible.incompatible.os.error"), () -> setRunAfterBuild(false));
      }
    }
  }

  /**
   * Checks that every listed path exists, that all files share one directory, and that each is a
   * Go file; when the program is run after the build, at least one file must be a main file.
   */
  private void checkFileConfiguration() throws RuntimeConfigurationException {
    boolean hasMainFile = false;
    VirtualFile parent = null;
    List<String> filePaths = getFilePaths();
    for (String filePath : filePaths) {
      VirtualFile file = findFile(filePath);
      if (file == null) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.not.found.error", filePath));
      }
      // Each file is compared with the previous one's parent, so a mismatch anywhere in the list
      // is caught.
      if (parent != null && !parent.equals(file.getParent())) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.files.must.be.in.one.directory.error"));
      }
      parent = file.getParent();
      PsiFile psiFile = PsiManager.getInstance(getProject()).findFile(file);
      if (!(psiFile instanceof GoFile)) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.not.go.file.error", filePath));
      }
      // Accumulates over the loop, so one main file among many is enough.
      hasMainFile |= GoRunUtil.isMainGoFile(psiFile);
    }
    // An empty list skips the main-file check, and its message depends on whether one file or
    // several were given.
    if (!filePaths.isEmpty() && isRunAfterBuild() && !hasMainFile) {
      if (filePaths.size() == 1) {
        throw new RuntimeConfigurationError(GoBundle.message("go.execution.run.after.build.is.not.possible.main.not.found.single.file.error"));
      }
      throw new RuntimeConfigurationError(GoBundle.message("go.execution.run.after.build.is.not.possible.main.not.found.many.files.error"));
    }
  }

  public boolean isRunAfterBuild() {
    return myRunAfterBuild;
  }

  public void setRunAfterBuild(boolean runAfterBuild) {
    myRunAfterBuild = runAfterBuild;
  }

  @NotNull
  public String getFilePathsString() {
    return myFilePaths;
  }

  public void setFilePathsString(@NotNull String filePaths) {
    myFilePaths = filePaths;
  }

  @NotNull
  public List<String> getFilePaths() {
    // Splits the stored string each call, so changes made through setFilePathsString show up here.
    return GoRunUtil.PATHS_SPLITTER.fun(myFilePaths);
  }

  public void setFilePaths(@NotNull List<String> filePaths) {
    myFilePaths = GoRunUtil.PATHS_JOINER.fun(filePaths);
  }

  @NotNull
  public String getDirectoryPath() {
    return myDirectoryPath;
  }

  public void setDirectoryPath(@NotNull String directoryPath) {
    myDirectoryPath = directoryPath;
  }

  @NotNull
  public String getPackage() {
    return myPackage;
  }

  public void setPackage(@NotNull String aPackage) {
    myPackage = aPackage;
  }

  @NotNull
  public Kind getKind() {
    return myKind;
  }

  public void setKind(@NotNull Kind aKind) {
    myKind = aKind;
  }

  @Nullable
  @Override
  public String getOutputDirectory() {
    return myOutputDirectory;
  }

  @Override
  public void setOutputDirectory(@Nullable String outputDirectory) {
    myOutputDirectory = outputDirectory;
  }

  @Override
  public boolean isBuildable() {
    // Every kind can be built, while running depends on the flag below.
    return true;
  }

  @Override
  public boolean isRunnable() {
    // With run after build off, the configuration only builds and has no program to launch.
    return myRunAfterBuild;
  }

  @Nullable
  @Override
  public String suggestedName() {
    // Examples: PACKAGE "example/cmd" gives "go build example/cmd"; FILE with /a/main.go and
    // /a/util.go gives "go build main.go util.go".
    switch (myKind) {
      case PACKAGE:
        return "go build " + getPackage();
      case FILE:
        return "go build " + StringUtil.join(getFilePaths(), PathUtil::getFileName, " ");
      case DIRECTORY:
        VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(getDirectoryPath());
        Module module = getConfigurationModule().getModule();
        PsiDirectory psiDirectory = directory != null ? PsiManager.getInstance(getProject()).findDirectory(directory) : null;
        // Takes the first package in the directory that has an import path; if none does, the name
        // falls back to the directory's last path segment plus a slash, for example "go build
        // tools/".
        for (GoPackage aPackage : GoPackage.in(psiDirectory, module)) {
          String dirImportPath = aPackage.getImportPath(false);
          if (dirImportPath != null) {
            return "go build " + dirImportPath;
          }
        }
        return "go build " + PathUtil.getFileName(getDirectoryPath()) + "/";
    }
    // Reached only if myKind is none of the three cases above.
    return null;
  }

  /**
   * Each constant carries a GoBundle key, and getUiName resolves it to the localized label shown
   * in the editor.
   */
  public enum Kind {
    DIRECTORY("go.run.configuration.application.kind.directory"),
    PACKAGE("go.run.configuration.application.kind.package"),
    FILE("go.run.configuration.application.kind.file");

    private final String myUiNameProperty;

    Kind(@NotNull String uiNameProperty) {
      myUiNameProperty = uiNameProperty;
    }

    @NotNull
    public String getUiName() {
      return GoBundle.message(myUiNameProperty);
    }
  }
}
