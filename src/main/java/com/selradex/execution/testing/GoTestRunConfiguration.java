/*
 * Stores a go test run as a kind plus one target for each kind. checkConfiguration validates only
 * the selected kind's target, suggestedName names the run after it, and GoTestRunningState turns
 * it into the go test command line. The nested Editor reads and writes the same private fields
 * directly, so the three targets and the kind stay independent: switching kind keeps the other
 * targets' old values. For FILE runs, filesToTest also puts the non-test files of each test file's
 * package in the build.
 */
package com.selradex.execution.testing;

import com.selradex.execution.GoModuleBasedConfiguration;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.GoRunningState;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.util.GoUtil;
import com.selradex.util.GoExecutor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.UI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A go test run of a package, of test files or of the packages under a directory; the parameters go to the
 * test binary (-run PATTERN, -testify.m PATTERN, ...).
 */
public class GoTestRunConfiguration extends GoRunConfigurationBase<GoTestRunConfiguration.GoTestRunningState> {
  /**
   * Selects which of myPackage, myFilePaths or myDirectoryPath a run, its check and its name use.
   */
  public enum Kind { DIRECTORY, PACKAGE, FILE }

  @NotNull private Kind myKind = Kind.PACKAGE;
  @NotNull private String myPackage = "";
  /**
   * All file paths are held as one string joined by GoRunUtil.PATHS_JOINER and split again by
   * PATHS_SPLITTER on each getFilePaths call. The Editor stores the typed text here unchanged.
   */
  @NotNull private String myFilePaths = "";
  @NotNull private String myDirectoryPath = "";
  /**
   * Null means go test gets no -o flag.
   */
  @Nullable private String myOutputDirectory;

  public GoTestRunConfiguration(@NotNull Project project, @NotNull String name, @NotNull ConfigurationFactory factory) {
    super(name, new GoModuleBasedConfiguration(project), factory);
  }

  @NotNull
  @Override
  protected GoTestRunningState newRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module) {
    return new GoTestRunningState(env, module, this);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // The base checks run first, so their errors are reported before any target error.
    super.checkConfiguration();
    // Only the current kind's target is checked; the other two may hold stale or empty values.
    switch (myKind) {
      case PACKAGE -> {
        if (myPackage.isBlank()) throw new RuntimeConfigurationError(GoBundle.message("go.execution.package.is.not.specified.error"));
      }
      case FILE -> {
        for (String path : getFilePaths()) {
          // The first path that findFile cannot resolve stops the check and is named in the error.
          if (findFile(path) == null) throw new RuntimeConfigurationError(GoBundle.message("go.execution.file.not.found.error", path));
        }
      }
      case DIRECTORY -> {
        if (!new File(myDirectoryPath).isDirectory()) {
          throw new RuntimeConfigurationError(GoBundle.message("go.execution.cannot.find.directory.error", myDirectoryPath));
        }
      }
    }
  }

  @NotNull
  @Override
  public String suggestedName() {
    // For example PACKAGE "example.com/foo" gives "go test example.com/foo", FILE "/a/x_test.go"
    // and "/a/y.go" give "go test x_test.go y.go", and DIRECTORY "/src/pkg" gives "go test
    // pkg/...".
    return "go test " + switch (myKind) {
      case PACKAGE -> myPackage;
      case FILE -> StringUtil.join(getFilePaths(), PathUtil::getFileName, " ");
      case DIRECTORY -> PathUtil.getFileName(myDirectoryPath) + "/...";
    };
  }

  @NotNull
  @Override
  public SettingsEditorGroup<GoTestRunConfiguration> createSettingsEditorGroup() {
    SettingsEditorGroup<GoTestRunConfiguration> group = new SettingsEditorGroup<>();
    group.addEditor("Configuration", new Editor());
    return group;
  }

  /** go test writes the test binary there (-o) when set. */
  @Nullable
  @Override
  public String getOutputDirectory() {
    return myOutputDirectory;
  }

  @Override
  public void setOutputDirectory(@Nullable String outputDirectory) {
    myOutputDirectory = outputDirectory;
  }

  /** go test builds no binary to run on its own. */
  @Override
  public boolean isBuildable() {
    return false;
  }

  @Override
  public boolean isRunnable() {
    return true;
  }

  @NotNull
  public Kind getKind() {
    return myKind;
  }

  public void setKind(@NotNull Kind kind) {
    myKind = kind;
  }

  @NotNull
  public String getPackage() {
    return myPackage;
  }

  public void setPackage(@NotNull String aPackage) {
    myPackage = aPackage;
  }

  @NotNull
  public List<String> getFilePaths() {
    // Returns a freshly split list; changing it does not change the configuration, so use
    // setFilePaths.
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

  /** go test -v [-o DIR/NAME.test] GO_TOOL_PARAMS (PACKAGE | FILES | DIRECTORY/...) PARAMS */
  public static class GoTestRunningState extends GoRunningState<GoTestRunConfiguration> {
    GoTestRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module, @NotNull GoTestRunConfiguration configuration) {
      super(env, module, configuration);
    }

    @Override
    protected GoExecutor createRunExecutor() {
      // The order is: "test -v", then -o when set, then the go tool parameters, then the target.
      GoExecutor executor = patchCommandLine(createCommonExecutor(), CommandLineType.RUN).withParameters("test", "-v");
      String outputDirectory = myConfiguration.getOutputDirectory();
      // The binary is named after the configuration. For example, directory "/tmp/out" and name
      // "TestFoo in foo" give "/tmp/out/TestFoo in foo.test".
      if (outputDirectory != null) executor.withParameters("-o", new File(outputDirectory, myConfiguration.getName() + ".test").getPath());
      executor.withParameterString(myConfiguration.getGoToolParams());
      return switch (myConfiguration.getKind()) {
        case PACKAGE -> executor.withParameters(myConfiguration.getPackage());
        case FILE -> executor.withParameters(filesToTest().toArray(new String[0]));
        // The "/..." pattern makes go test cover every package under the directory.
        case DIRECTORY -> executor.withParameters(myConfiguration.getDirectoryPath() + "/...");
      };
    }

    /** The test files and, as go test builds only the files named, the other files of their package in the build. */
    @NotNull
    private Set<String> filesToTest() {
      // A LinkedHashSet keeps first-added order and drops repeats, as when two test files of one
      // package add the same siblings.
      Set<String> files = new LinkedHashSet<>();
      PsiManager manager = PsiManager.getInstance(myConfiguration.getProject());
      for (String path : myConfiguration.getFilePaths()) {
        VirtualFile file = findFile(path);
        PsiFile testFile = file != null ? manager.findFile(file) : null;
        if (testFile instanceof GoFile) {
          // Dropping a "_test" suffix lets an external test package such as "foo_test" pick up the
          // files of "foo". A null package name becomes "".
          String packageName = StringUtil.trimEnd(StringUtil.notNullize(((GoFile)testFile).getPackageName()), "_test");
          for (PsiFile sibling : testFile.getContainingDirectory().getFiles()) {
            // Skips other test files (only the named ones go in, at the end), files of other
            // packages, and files not matched for the module's build target.
            if (sibling instanceof GoFile && !GoTestFinder.isTestFile(sibling) && packageName.equals(((GoFile)sibling).getPackageName()) &&
                GoUtil.matchedForModuleBuildTarget(sibling, myModule)) {
              files.add(sibling.getVirtualFile().getPath());
            }
          }
        }
        // Each named path is added after its siblings, even when it cannot be resolved or is not a
        // Go file.
        files.add(path);
      }
      return files;
    }
  }

  private static class Editor extends SettingsEditor<GoTestRunConfiguration> {
    private final JComboBox<Kind> myKind = new JComboBox<>(Kind.values());
    private final JTextField myTarget = new JTextField();
    private final JTextField myGoToolArguments = new JTextField();
    private final JTextField myProgramArguments = new JTextField();

    @Override
    protected void resetEditorFrom(@NotNull GoTestRunConfiguration configuration) {
      myKind.setSelectedItem(configuration.myKind);
      // The single target field shows only the current kind's value.
      myTarget.setText(configuration.myKind == Kind.PACKAGE ? configuration.myPackage
                       : configuration.myKind == Kind.FILE ? configuration.myFilePaths : configuration.myDirectoryPath);
      myGoToolArguments.setText(configuration.getGoToolParams());
      myProgramArguments.setText(configuration.getParams());
    }

    @Override
    protected void applyEditorTo(@NotNull GoTestRunConfiguration configuration) {
      // Writes the private fields directly, bypassing setKind and the other setters.
      configuration.myKind = (Kind)myKind.getSelectedItem();
      // Only the target is trimmed; the argument fields are stored as typed.
      String target = myTarget.getText().trim();
      // Only the chosen kind's field is overwritten; the others keep what they held.
      switch (configuration.myKind) {
        case PACKAGE -> configuration.myPackage = target;
        case FILE -> configuration.myFilePaths = target;
        case DIRECTORY -> configuration.myDirectoryPath = target;
      }
      configuration.setGoToolParams(myGoToolArguments.getText());
      configuration.setParams(myProgramArguments.getText());
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
      return UI.PanelFactory.grid()
        .add(UI.PanelFactory.panel(myKind).withLabel("Test kind:"))
        .add(UI.PanelFactory.panel(myTarget).withLabel("Package, files or directory:"))
        .add(UI.PanelFactory.panel(myGoToolArguments).withLabel("Go tool arguments:"))
        .add(UI.PanelFactory.panel(myProgramArguments).withLabel("Program arguments:"))
        .createPanel();
    }
  }
}
