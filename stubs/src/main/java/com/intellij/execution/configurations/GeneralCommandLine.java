// Host stand-in (stubs/): a command line to run: executable, parameters, working directory,
// environment and charset; createProcess starts it as a java.lang.Process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  /** Which environment the process starts from before the command line's own variables are added. */
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String myExePath;
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private final ParametersList myParameters = new ParametersList();
  /**
   * Always the JVM's default charset here; the platform class lets withCharset change it.
   */
  private final Charset myCharset = Charset.defaultCharset();
  private boolean myRedirectErrorStream;

  public GeneralCommandLine() {}

  /** The first element is the executable, the rest its parameters. */
  public GeneralCommandLine(@NotNull String... command) { this(Arrays.asList(command)); }

  public GeneralCommandLine(@NotNull List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  @NotNull public GeneralCommandLine withExePath(@NotNull String exePath) {
    myExePath = exePath.trim();
    return this;
  }

  @NotNull public GeneralCommandLine withWorkDirectory(@Nullable String path) { return withWorkDirectory(path != null ? new File(path) : null); }

  @NotNull public GeneralCommandLine withWorkDirectory(@Nullable File workDirectory) {
    myWorkDirectory = workDirectory;
    return this;
  }

  /** The variables the command line adds to its parent environment; the map may be changed. */
  @NotNull public Map<String, String> getEnvironment() { return myEnvironment; }

  @NotNull public GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  @NotNull public GeneralCommandLine withEnvironment(@NotNull String key, @NotNull String value) {
    myEnvironment.put(key, value);
    return this;
  }

  @NotNull public GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  /** The environment the process gets: the parent's (unless NONE) with the command line's variables on top. */
  @NotNull
  public Map<String, String> getEffectiveEnvironment() {
    Map<String, String> environment = new LinkedHashMap<>();
    // CONSOLE and SYSTEM alike start from System.getenv() here; in the platform, CONSOLE takes the
    // environment loaded from the user's shell.
    if (myParentEnvironmentType != ParentEnvironmentType.NONE) environment.putAll(System.getenv());
    environment.putAll(myEnvironment);
    return environment;
  }

  public void addParameters(@NotNull String... parameters) { addParameters(Arrays.asList(parameters)); }

  public void addParameters(@NotNull List<String> parameters) { myParameters.addAll(parameters); }

  @NotNull public GeneralCommandLine withParameters(@NotNull String... parameters) {
    addParameters(parameters);
    return this;
  }

  @NotNull public GeneralCommandLine withParameters(@NotNull List<String> parameters) {
    addParameters(parameters);
    return this;
  }

  /** The charset of the process's output. */
  @NotNull public Charset getCharset() { return myCharset; }

  @NotNull public GeneralCommandLine withRedirectErrorStream(boolean redirectErrorStream) {
    myRedirectErrorStream = redirectErrorStream;
    return this;
  }

  /** The whole command, parameters quoted where they need it. */
  @NotNull
  public String getCommandLineString() {
    List<String> command = new ArrayList<>();
    command.add(String.valueOf(myExePath));
    command.addAll(myParameters.getList());
    return ParametersList.join(command);
  }

  @NotNull
  public Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) throw new ExecutionException("Cannot start process: the executable is not specified");
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ExecutionException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist");
    }
    List<String> command = new ArrayList<>();
    command.add(myExePath);
    command.addAll(myParameters.getList());
    ProcessBuilder builder = new ProcessBuilder(command).directory(myWorkDirectory).redirectErrorStream(myRedirectErrorStream);
    builder.environment().clear();
    builder.environment().putAll(getEffectiveEnvironment());
    try {
      return builder.start();
    }
    catch (IOException e) {
      // A plain ExecutionException here; the platform throws ProcessNotCreatedException, which
      // carries the command line.
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  @Override public String toString() { return getCommandLineString(); }
}
