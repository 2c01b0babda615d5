/*
 * Holds the settings that every Go run configuration shares. checkConfiguration validates the
 * module, the SDK and the working directory, and getState turns the configuration into the
 * subclass's running state for the resolved module. readExternal and writeExternal move the
 * settings to and from XML, writing only non-empty values, and for a debug run computeDebugAddress
 * picks a free loopback port that createDebugProcess connects Delve to.
 */
package com.selradex.execution;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvDisconnectOption;
import com.selradex.dlv.DlvRemoteVmConnection;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.PathUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.DebuggableRunConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the Go run configurations: the module, working directory, environment, the go tool's and the
 * program's parameters, stored as XML; the run state for an executor; and the Delve process of a debug run,
 * which connects to Delve on a free loopback port.
 */
public abstract class GoRunConfigurationBase<R extends GoRunningState<?>> extends ModuleBasedConfiguration<GoModuleBasedConfiguration>
  implements DebuggableRunConfiguration {
  /**
   * These are the XML field names; renaming one makes saved configurations read that setting back
   * as empty.
   */
  private static final String WORKING_DIRECTORY_NAME = "working_directory";
  private static final String GO_PARAMETERS_NAME = "go_parameters";
  private static final String PARAMETERS_NAME = "parameters";
  private static final String PASS_PARENT_ENV_NAME = "pass_parent_env";
  private static final String ENVS_NAME = "envs";

  /**
   * It is kept system-independent after reading from XML. An empty value is never written and
   * reads back as "", which checkConfiguration rejects because new File("") is not a directory.
   */
  @NotNull private String myWorkingDirectory;
  @NotNull private String myGoParams = "";
  @NotNull private String myParams = "";
  /**
   * The map is insertion-ordered, so env elements are written and read back in the order they were
   * added. The instance is final and handed out by getCustomEnvironment, so readExternal clears
   * and refills it instead of replacing it.
   */
  @NotNull private final Map<String, String> myCustomEnvironment = new LinkedHashMap<>();
  /**
   * It is true unless a saved configuration says otherwise, and it decides whether
   * getRunConfigurationGOOS falls back to the inherited GOOS.
   */
  private boolean myPassParentEnvironment = true;

  /** The working directory starts as the project's directory. */
  protected GoRunConfigurationBase(String name, @NotNull GoModuleBasedConfiguration configurationModule, @NotNull ConfigurationFactory factory) {
    super(name, configurationModule, factory);
    // A project with no base path leaves the working directory as "", which checkConfiguration
    // then reports as not existing.
    myWorkingDirectory = StringUtil.notNullize(configurationModule.getProject().getBasePath());
  }

  @NotNull
  protected abstract R newRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module);

  @NotNull
  public abstract SettingsEditorGroup<? extends GoRunConfigurationBase<R>> createSettingsEditorGroup();

  /** The directory the built binary goes to; null for a temporary one. */
  @Nullable
  public abstract String getOutputDirectory();

  public abstract void setOutputDirectory(@Nullable String outputDirectory);

  /** Whether the configuration builds a binary of its own (which a debug run runs under Delve). */
  public abstract boolean isBuildable();

  /** Whether the run runs a program, not just builds it. */
  public abstract boolean isRunnable();

  @NotNull
  @Override
  public SettingsEditor<? extends GoRunConfigurationBase<R>> getConfigurationEditor() {
    return createSettingsEditorGroup();
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    Module module = getConfigurationModule().getModule();
    // getState fails with an ExecutionException here rather than passing a null module to
    // newRunningState.
    if (module == null) throw new ExecutionException("Module is not specified");
    return newRunningState(environment, module);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    Module module = getConfigurationModule().getModule();
    // The module is checked first because the SDK lookup needs it; only the first failing check is
    // reported.
    if (module == null) throw new RuntimeConfigurationError("Module is not specified");
    if (!GoSdkService.getInstance(getProject()).getSdk(module).isValid()) throw new RuntimeConfigurationError("Go SDK is not specified");
    // The path is checked as given, so java.io.File resolves a relative one against the IDE
    // process's current directory.
    if (!new File(myWorkingDirectory).isDirectory()) {
      throw new RuntimeConfigurationError("Working directory '" + myWorkingDirectory + "' does not exist");
    }
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // The executor id and profile play no part: the answer depends only on the configuration both
    // building a binary and running it, so a build-only configuration gets false.
    return isBuildable() && isRunnable();
  }

  @NotNull
  @Override
  public InetSocketAddress computeDebugAddress(@NotNull RunProfileState state) throws ExecutionException {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    // Port 0 lets the system pick a free port on the loopback address. The socket closes when the
    // try block ends, which frees the port for Delve to listen on.
    try (ServerSocket socket = new ServerSocket(0, 0, loopback)) {
      return new InetSocketAddress(loopback, socket.getLocalPort());
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot find a free port for Delve: " + e.getMessage(), e);
    }
  }

  @NotNull
  @Override
  public XDebugProcess createDebugProcess(@NotNull InetSocketAddress socketAddress, @NotNull XDebugSession session,
                                          @Nullable ExecutionResult executionResult, @NotNull ExecutionEnvironment environment) {
    DlvDebugProcess process = new DlvDebugProcess(session, new DlvRemoteVmConnection(DlvDisconnectOption.KILL), executionResult, false, false);
    // The process connects to the given socket address before it is returned to the session.
    process.connect(socketAddress);
    return process;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    // The superclass reads its own part first. Each field below falls back to "", or to true for
    // the parent-environment flag, when it is missing, so a file that lacks a field still loads.
    super.readExternal(element);
    myWorkingDirectory = StringUtil.notNullize(readPathField(element, WORKING_DIRECTORY_NAME));
    myGoParams = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, GO_PARAMETERS_NAME));
    myParams = StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, PARAMETERS_NAME));
    myPassParentEnvironment = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, PASS_PARENT_ENV_NAME, "true"));
    // The map is cleared before reading so that earlier variables do not survive a reload. An env
    // element with no value attribute gets "" as its value.
    myCustomEnvironment.clear();
    Element envs = element.getChild(ENVS_NAME);
    if (envs != null) {
      for (Object env : envs.getChildren("env")) {
        myCustomEnvironment.put(((Element)env).getAttributeValue("name"), StringUtil.notNullize(((Element)env).getAttributeValue("value")));
      }
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    // writeNonEmptyField skips empty strings, and the flag is written with "true" as its default,
    // the same default readExternal uses. The envs element is added only when there are variables;
    // for example, {GOOS=linux} becomes an env element with name GOOS and value linux.
    super.writeExternal(element);
    writeNonEmptyPathField(element, WORKING_DIRECTORY_NAME, myWorkingDirectory);
    writeNonEmptyField(element, GO_PARAMETERS_NAME, myGoParams);
    writeNonEmptyField(element, PARAMETERS_NAME, myParams);
    JDOMExternalizerUtil.writeField(element, PASS_PARENT_ENV_NAME, String.valueOf(myPassParentEnvironment), "true");
    if (!myCustomEnvironment.isEmpty()) {
      Element envs = new Element(ENVS_NAME);
      myCustomEnvironment.forEach((name, value) -> envs.addContent(new Element("env").setAttribute("name", name).setAttribute("value", value)));
      element.addContent(envs);
    }
  }

  @Nullable
  protected static String readPathField(@NotNull Element element, @NotNull String name) {
    String path = JDOMExternalizerUtil.readCustomField(element, name);
    // Paths are normalized to forward slashes on read, so C:\work\app becomes C:/work/app; null
    // stays null so that callers can pick their own default.
    return path != null ? PathUtil.toSystemIndependentName(path) : null;
  }

  protected static void writeNonEmptyField(@NotNull Element element, @NotNull String name, @Nullable String value) {
    // Null and "" are both skipped, so an empty setting leaves no XML element and reads back as
    // null.
    if (StringUtil.isNotEmpty(value)) JDOMExternalizerUtil.writeCustomField(element, name, value);
  }

  protected static void writeNonEmptyPathField(@NotNull Element element, @NotNull String name, @Nullable String path) {
    if (StringUtil.isNotEmpty(path)) writeNonEmptyField(element, name, PathUtil.toSystemIndependentName(path));
  }

  @Nullable
  protected static VirtualFile findFile(@NotNull String path) {
    // Backslashes are turned into slashes before the lookup; the result is null when the local
    // file system knows no such file.
    return LocalFileSystem.getInstance().findFileByPath(PathUtil.toSystemIndependentName(path));
  }

  /** The import path of the project's directory, or "". */
  @NotNull
  protected static String suggestPackagePath(@NotNull Project project) {
    VirtualFile baseDir = project.getBaseDir();
    // The result is "" when the project has no base directory, when that directory has no PSI
    // directory, or when no import path is found.
    PsiDirectory directory = baseDir != null ? PsiManager.getInstance(project).findDirectory(baseDir) : null;
    return directory != null ? StringUtil.notNullize(GoPackageUtil.findFirstImportPath(directory, false)) : "";
  }

  @NotNull
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @NotNull
  public String getWorkingDirectoryUrl() {
    return VfsUtilCore.pathToUrl(myWorkingDirectory);
  }

  public void setWorkingDirectory(@NotNull String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  /** The go tool's parameters (go build ARGS). */
  @NotNull
  public String getGoToolParams() {
    return myGoParams;
  }

  public void setGoToolParams(@NotNull String params) {
    myGoParams = params;
  }

  /** The program's parameters. */
  @NotNull
  public String getParams() {
    return myParams;
  }

  public void setParams(@NotNull String params) {
    myParams = params;
  }

  /** The variables the run adds to (or sets instead of) the parent environment; the map may be changed. */
  @NotNull
  public Map<String, String> getCustomEnvironment() {
    // This returns the live map, not a copy, so changes made through it are what writeExternal
    // saves and what getRunConfigurationGOOS reads.
    return myCustomEnvironment;
  }

  public boolean isPassParentEnvironment() {
    return myPassParentEnvironment;
  }
}
