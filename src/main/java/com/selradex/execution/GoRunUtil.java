package com.selradex.execution;

import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class GoRunUtil {
  /** The files of a configuration are kept as one string, separated by '|'. */
  public static final Function<String, List<String>> PATHS_SPLITTER = paths -> StringUtil.split(paths, "|");
  public static final Function<List<String>, String> PATHS_JOINER = paths -> StringUtil.join(paths, "|");

  private GoRunUtil() {
  }

  /** A Go file with the main function of package main. */
  public static boolean isMainGoFile(@Nullable PsiFile file) {
    return file instanceof GoFile && ContainerUtil.exists(((GoFile)file).getFunctions(), GoPsiUtil::isMainFunction);
  }

  /** The GOOS the run builds for: the configuration's own, else the inherited one; null when neither is set. */
  @Nullable
  public static String getRunConfigurationGOOS(@NotNull GoRunConfigurationBase<?> configuration) {
    String goos = configuration.getCustomEnvironment().get("GOOS");
    return goos != null || !configuration.isPassParentEnvironment() ? goos : EnvironmentUtil.getEnvironmentMap().get("GOOS");
  }

  /** The parameters without -i: with the compiler cache (Go 1.10) installing the dependencies gains nothing. */
  @NotNull
  public static String filterOutInstallParameter(@NotNull String params) {
    ParametersList list = new ParametersList();
    list.addParametersString(params);
    return ParametersList.join(ContainerUtil.filter(list.getList(), param -> !"-i".equals(param)));
  }

  /** The first of the parameters that matches, or null. */
  @Nullable
  public static String findParam(@NotNull String params, @NotNull Predicate<String> condition) {
    ParametersList list = new ParametersList();
    list.addParametersString(params);
    return ContainerUtil.find(list.getList(), condition::test);
  }

  /** Prints the variables the command line sets, as the IDE shows them before the go tool's output. */
  public static void printGoEnvVariables(@NotNull GeneralCommandLine commandLine, @NotNull ProcessHandler handler) {
    for (Map.Entry<String, String> variable : commandLine.getEnvironment().entrySet()) {
      handler.notifyTextAvailable(variable.getKey() + "=" + variable.getValue() + " #gosetup\n", ProcessOutputTypes.SYSTEM);
    }
  }

  /** Delve: the file the system property dlv.path names, else dlv on the PATH (else just "dlv"). */
  @NotNull
  public static File dlv() {
    String path = System.getProperty("dlv.path");
    if (path != null) return new File(path);
    for (String dir : StringUtil.split(StringUtil.notNullize(EnvironmentUtil.getEnvironmentMap().get("PATH")), File.pathSeparator)) {
      File dlv = new File(dir, "dlv");
      if (dlv.isFile()) return dlv;
    }
    return new File("dlv");
  }
}
