/*
 * Collects usage-statistics events for each Go module of a project. It reports a normalized SDK
 * version, the dependency-manager marker files found in content roots, and the import paths used
 * from module sources. getMetrics runs calculateMetrics as a non-blocking read action, and only
 * once indexing has finished, because the import step reads an index. The work is cancelled
 * through the progress indicator or when the project is disposed. All three steps add events to
 * one shared result set.
 */
package com.selradex.statistics;

import com.selradex.index.GoImportIndex;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.NonUrgentExecutor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.CancellablePromise;

import static com.intellij.internal.statistic.beans.MetricEventFactoryKt.newMetric;

public class GoUserEnvironmentStatisticsCollector extends ProjectUsagesCollector {
  private static final String SDK = "sdk";
  private static final String SDK_VERSION = "sdk_version";
  private static final String SDK_MAJOR_VERSION = "sdk_major_version";
  private static final String DEPENDENCY_MANAGER = "dependency.manager";
  private static final String DEPENDENCY_MANAGER_NAME = "dependency_manager_name";
  private static final String PACKAGE_IMPORT = "package.import";
  private static final String PACKAGE_IMPORT_PATH = "package_import_path";
  /**
   * The patterns are anchored at the start and accept one to three dot-separated numbers, so they
   * extract a version prefix and drop trailing text. For example, "1.13beta1 linux/amd64" gives
   * "1.13beta1".
   */
  private static final Pattern BETA = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?beta[0-9]+");
  private static final Pattern RC = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?rc[0-9]+");
  /**
   * This matches any string that starts with a digit, so it must be tried after BETA and RC.
   * Otherwise "1.13rc1" would be cut to "1.13".
   */
  private static final Pattern RELEASE = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?");

  @NotNull
  @Override
  public String getGroupId() {
    return "go.user.environment";
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @NotNull
  @Override
  public CancellablePromise<? extends Set<MetricEvent>> getMetrics(@NotNull Project project, @NotNull ProgressIndicator indicator) {
    // Submitted to the non-urgent executor so that gathering statistics does not compete with
    // interactive work.
    return ReadAction.nonBlocking(() -> calculateMetrics(project)).cancelWith(indicator).expireWith(project)
      .inSmartMode(project).submit(NonUrgentExecutor.getInstance());
  }

  @NotNull
  public Set<MetricEvent> calculateMetrics(@NotNull Project project) {
    Set<MetricEvent> result = new HashSet<>();
    addSdk(project, result);
    addDependencyManager(project, result);
    addImportedPackages(project, result);
    return result;
  }

  private static void addSdk(@NotNull Project project, @NotNull Set<MetricEvent> result) {
    for (Module module : GoSdkUtil.getGoModules(project)) {
      String version = GoSdkService.getInstance(project).getSdk(module).getVersion();
      // A missing or empty SDK version becomes null, which suppresses the event for that module.
      String sdkVersion = StringUtil.isNotEmpty(version) ? normalizeVersion(version) : null;
      String majorVersion = StringUtil.nullize(GoSdkUtil.getSdkMajorVersion(sdkVersion));
      // An event is recorded only when both the normalized version and its major version are
      // non-empty.
      if (sdkVersion != null && majorVersion != null) {
        result.add(newMetric(SDK, new FeatureUsageData()
          .addData(SDK_VERSION, sdkVersion)
          .addData(SDK_MAJOR_VERSION, majorVersion)));
      }
    }
  }

  @NotNull
  public static String normalizeVersion(@NotNull String version) {
    // Checks run from most to least specific. For example, "1.12.5 darwin/amd64" fails BETA and RC
    // and then gives "1.12.5". "go1.12" starts with a letter, so every anchored pattern fails and
    // it becomes "other".
    if (version.startsWith("devel")) return "devel";
    String beta = find(BETA, version);
    if (!beta.isEmpty()) return beta;
    String rc = find(RC, version);
    if (!rc.isEmpty()) return rc;
    String release = find(RELEASE, version);
    if (!release.isEmpty()) return release;
    return "other";
  }

  @NotNull
  private static String find(@NotNull Pattern pattern, @NotNull String version) {
    Matcher matcher = pattern.matcher(version);
    // An empty string means no match; a successful match is never empty because each pattern needs
    // at least one digit.
    return matcher.find() ? matcher.group() : "";
  }

  private static void addDependencyManager(@NotNull Project project, @NotNull Set<MetricEvent> result) {
    for (Module module : GoSdkUtil.getGoModules(project)) {
      for (VirtualFile moduleDir : ModuleRootManager.getInstance(module).getContentRoots()) {
        // Each marker is tested on its own, so one content root can report several dependency
        // managers.
        if (moduleDir.findChild("Gopkg.toml") != null || moduleDir.findChild("Gopkg.lock") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "Dep")));
        }
        if (moduleDir.findChild("glide.toml") != null || moduleDir.findChild("glide.lock") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "Glide")));
        }
        if (moduleDir.findChild("rubigo.toml") != null || moduleDir.findChild("rubigo.lock") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "RubiGo")));
        }
        if (moduleDir.findChild("build.gradle") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "GoGradle")));
        }
        if (moduleDir.findChild("vendor.conf") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "Trash")));
        }
        if (moduleDir.findChild("go.mod") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "vgo")));
        }
        VirtualFile godeps = moduleDir.findChild("Godeps");
        // Godeps counts only when it is a directory; a plain file with that name is ignored.
        if (godeps != null && godeps.isDirectory()) {
          result.add(newMetric(DEPENDENCY_MANAGER, new FeatureUsageData().addData(DEPENDENCY_MANAGER_NAME, "GoDep")));
        }
      }
    }
  }

  private static void addImportedPackages(@NotNull Project project, @NotNull Set<MetricEvent> result) {
    Collection<Module> goModules = GoSdkUtil.getGoModules(project);
    // Without Go modules there is no scope to search, so no import events are produced.
    if (goModules.isEmpty()) return;
    // Joins every module's own scope, with libraries left out, into one scope. Imports inside
    // dependencies therefore do not count.
    GlobalSearchScope scope = goModules.stream()
      .map(module -> GoUtil.moduleScopeWithoutLibraries(project, module))
      .reduce(GlobalSearchScope::uniteWith)
      .orElse(GlobalSearchScope.EMPTY_SCOPE);
    // Every import path known to the index is checked against the joined scope. Returning false
    // stops after the first matching file, so each path adds at most one event.
    for (String importPath : GoImportIndex.getAllImportPaths(project)) {
      GoImportIndex.processAliasesByImportPath(scope, importPath, (file, alias) -> {
        result.add(newMetric(PACKAGE_IMPORT, new FeatureUsageData().addData(PACKAGE_IMPORT_PATH, importPath)));
        return false;
      });
    }
  }
}
