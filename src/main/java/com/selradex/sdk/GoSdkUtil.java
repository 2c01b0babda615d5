/*
 * Finds and inspects Go SDK installations on disk. It normalizes home paths, reads the version
 * from a home's VERSION file, locates the go and goapp executables, and guesses a home from `go
 * env GOROOT`, then $GOROOT, then /usr/local/go. It also asks GoSdkService for the project's SDK
 * to tell whether a directory or file lies under its source directory, and it lists cache
 * dependencies with that service as a tracker. Its members are static helpers holding no state
 * beyond two compiled patterns.
 */
package com.selradex.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoSdkUtil {
  /**
   * With find and the ^ anchor, this matches only at the start of the text; for "go1.21rc2 extra",
   * group 1 is "1.21rc2", stopping at the space.
   */
  private static final Pattern GO_VERSION_PATTERN = Pattern.compile("^go([\\d.]+\\w*)");

  private GoSdkUtil() {
  }

  @NotNull
  public static String adjustSdkPath(@NotNull String path) {
    // "C:\go\" becomes "C:/go/" and then "C:/go"; only one trailing slash is removed.
    return StringUtil.trimEnd(path.replace('\\', '/'), "/");
  }

  /**
   * The VERSION file of the SDK at the home path.
   */
  @Nullable
  public static VirtualFile findVersionFile(@NotNull String sdkPath) {
    VirtualFile home = LocalFileSystem.getInstance().findFileByPath(sdkPath);
    return home != null ? home.findChild("VERSION") : null;
  }

  /**
   * The version in a VERSION file ("go1.19.8" gives "1.19.8").
   */
  @Nullable
  public static String retrieveGoVersion(@NotNull VirtualFile versionFile) {
    try {
      // Trimming first keeps leading whitespace from defeating the ^ anchor; an unreadable file
      // gives null, just as an unmatched one does.
      Matcher matcher = GO_VERSION_PATTERN.matcher(VfsUtilCore.loadText(versionFile).trim());
      return matcher.find() ? matcher.group(1) : null;
    }
    catch (IOException e) {
      return null;
    }
  }

  @Nullable
  public static String getGoExecutablePath(@NotNull String sdkHomePath) {
    File go = new File(sdkHomePath, "bin/go");
    return go.canExecute() ? go.getPath() : null;
  }

  @Nullable
  public static String getGaeExecutablePath(@NotNull String sdkHomePath) {
    File goapp = new File(sdkHomePath, "goapp");
    return goapp.canExecute() ? goapp.getPath() : null;
  }

  public static boolean isLooksLikeAppEngineSdkPath(@NotNull String path) {
    // The suffix test uses the adjusted path, so a trailing slash or backslashes still match
    // "/goroot", but the goapp check uses the path as given.
    return adjustSdkPath(path).endsWith("/goroot") && new File(path).getParentFile() != null &&
           new File(new File(path).getParentFile(), "goapp").exists();
  }

  /**
   * The Go installation of this machine: what `go env GOROOT` says, else $GOROOT, else
   * /usr/local/go.
   */
  @Nullable
  public static VirtualFile suggestSdkDirectory() {
    String fromGo = goEnv("GOROOT");
    // Candidates are tried in order; a null one, from a failed go call or an unset GOROOT, is
    // skipped, and a path counts only if it exists and holds a VERSION file.
    for (String path : new String[]{fromGo, System.getenv("GOROOT"), "/usr/local/go"}) {
      VirtualFile home = path != null ? LocalFileSystem.getInstance().findFileByPath(path) : null;
      if (home != null && home.findChild("VERSION") != null) return home;
    }
    return null;
  }

  @Nullable
  private static String goEnv(@NotNull String variable) {
    try {
      // Because stderr is merged into stdout, an error message may be the line read; only a zero
      // exit code lets it through.
      Process process = new ProcessBuilder("go", "env", variable).redirectErrorStream(true).start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line = reader.readLine();
        // Only the first line is used, and blank output becomes null.
        return process.waitFor() == 0 ? StringUtil.nullize(StringUtil.notNullize(line).trim()) : null;
      }
    }
    catch (IOException e) {
      return null;
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so callers still see the interruption.
      Thread.currentThread().interrupt();
      return null;
    }
  }

  @NotNull
  public static List<Module> getGoModules(@NotNull Project project) {
    GoSdkService service = GoSdkService.getInstance(project);
    // Keeps the modules that isGoModule accepts, which here means ones not disposed.
    return ContainerUtil.filter(List.of(ModuleManager.getInstance(project).getModules()), service::isGoModule);
  }

  public static boolean isInSdk(@NotNull PsiDirectory directory) {
    return isInSdk(directory.getProject(), directory.getVirtualFile());
  }

  public static boolean isInSdk(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return virtualFile != null && isInSdk(file.getProject(), virtualFile);
  }

  private static boolean isInSdk(@NotNull Project project, @NotNull VirtualFile file) {
    // isAncestor with strict set to false counts the src directory itself as inside the SDK.
    VirtualFile srcDir = GoSdkService.getInstance(project).getSdk(null).getSrcDir();
    return srcDir != null && VfsUtilCore.isAncestor(srcDir, file, false);
  }

  /**
   * What caches of packages depend on: the given trackers and the project's SDK setting.
   */
  @NotNull
  public static Collection<Object> getSdkAndLibrariesCacheDependencies(@NotNull Project project, @Nullable Module module,
                                                                       @NotNull Object... extraDependencies) {
    List<Object> dependencies = new ArrayList<>(Arrays.asList(extraDependencies));
    // The service is a ModificationTracker, so caches keyed on this list are dropped whenever
    // setSdk changes the SDK.
    dependencies.add(GoSdkService.getInstance(project));
    return dependencies;
  }

  /**
   * "1.19" of a version such as "1.19.5" or "1.11beta2"; "" when the version does not start with
   * major.minor numbers (null, "devel", "other").
   */
  @NotNull
  public static String getSdkMajorVersion(@Nullable String version) {
    Matcher matcher = version != null ? MAJOR_VERSION.matcher(version) : null;
    // lookingAt anchors at the start without needing the whole string, so "1.19.5" gives "1.19"
    // but "v1.19" gives "".
    return matcher != null && matcher.lookingAt() ? matcher.group() : "";
  }

  private static final Pattern MAJOR_VERSION = Pattern.compile("\\d+\\.\\d+");
}
