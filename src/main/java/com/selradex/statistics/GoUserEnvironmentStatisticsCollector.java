/*
 * Gathers per-project environment statistics for Go modules: the normalized SDK version, which
 * dependency-manager marker files sit in content roots, and which whitelisted package prefixes are
 * imported. The platform calls getMetrics, which runs calculateMetrics as a non-blocking read
 * action in smart mode. calculateMetrics fills one set by calling addSdk, addDependencyManager and
 * addImportedPackages in turn. Before logging, SDK versions and import paths are cut down to a
 * small range of values, and a nested rule ties the import-path field to a bundled list.
 */
package com.selradex.statistics;

import com.selradex.index.GoImportIndex;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.statistics.errors.GoProgrammingErrorsStatisticsCollector;
import com.selradex.util.GoUtil;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalFileCustomWhiteListRule;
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
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.CancellablePromise;

import static com.intellij.internal.statistic.beans.MetricEventFactoryKt.newMetric;

@SuppressWarnings("UnstableApiUsage")
public class GoUserEnvironmentStatisticsCollector extends ProjectUsagesCollector {
  private static final String SDK = "sdk";
  private static final String SDK_VERSION = "sdk_version";
  private static final String SDK_MAJOR_VERSION = "sdk_major_version";

  private static final String DEPENDENCY_MANAGER = "dependency.manager";
  private static final String DEPENDENCY_MANAGER_NAME = "dependency_manager_name";

  private static final String PACKAGE_IMPORT = "package.import";
  private static final String PACKAGE_IMPORT_PATH = "package_import_path";

  /**
   * All three patterns are anchored at the start and applied with find, so only a leading version
   * is kept and any trailing text is dropped.
   */
  private static final Pattern BETA = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?beta[0-9]+");
  private static final Pattern RC = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?rc[0-9]+");
  private static final Pattern RELEASE = Pattern.compile("^[0-9]+(\\.[0-9]+(\\.[0-9]+)?)?");

  @Override
  public @NotNull String getGroupId() {
    return "go.user.environment";
  }

  @Override
  public int getVersion() {
    return 2;
  }

  @Override
  public @NotNull CancellablePromise<? extends Set<MetricEvent>> getMetrics(@NotNull Project project, @NotNull ProgressIndicator indicator) {
    // Runs calculateMetrics as a non-blocking read action that is cancelled with the caller's
    // indicator and dropped when the project is disposed. It waits for smart mode because
    // addImportedPackages reads an index.
    return ReadAction.nonBlocking(() -> calculateMetrics(project))
      .wrapProgress(indicator)
      .expireWith(project)
      .inSmartMode(project)
      .submit(NonUrgentExecutor.getInstance());
  }

  /**
   * Expects the read access and indexes that getMetrics arranges; the three helpers only add to
   * the shared set and do not use each other's output.
   */
  public @NotNull Set<MetricEvent> calculateMetrics(@NotNull Project project) {
    Set<MetricEvent> result = new HashSet<>();

    addSdk(project, result);
    addDependencyManager(project, result);
    addImportedPackages(project, result);

    return result;
  }

  private static void addSdk(@NotNull Project project, @NotNull Set<MetricEvent> result) {
    for (Module module : GoSdkUtil.getGoModules(project)) {
      String sdkVersion = GoSdkService.getInstance(project).getSdk(module).getVersion();
      // An empty or null SDK version yields null and no metric for this module; otherwise
      // normalizeVersion always returns a non-empty string.
      String version = StringUtil.isNotEmpty(sdkVersion) ? normalizeVersion(sdkVersion) : null;

      // nullize turns an empty major version into null, so the check below skips any module whose
      // major version cannot be derived.
      String majorVersion = StringUtil.nullize(GoSdkUtil.getSdkMajorVersion(version));

      if (version != null && majorVersion != null) {
        result.add(newMetric(SDK,
                             new FeatureUsageData()
                               .addData(SDK_VERSION, version)
                               .addData(SDK_MAJOR_VERSION, majorVersion)));
      }
    }
  }

  /**
   * Order matters: RELEASE alone would cut 1.13beta1 to 1.13, so the beta and rc patterns are
   * tried first. For example, 1.12.5 linux/amd64 becomes 1.12.5, while go1.12 starts with a
   * letter, matches nothing and becomes other.
   */
  public static @NotNull String normalizeVersion(@NotNull String version) {
    if (version.startsWith("devel")) return "devel";

    String result = find(BETA, version);
    if (!result.isEmpty()) return result;

    result = find(RC, version);
    if (!result.isEmpty()) return result;

    result = find(RELEASE, version);
    if (!result.isEmpty()) return result;

    return "other";
  }

  /**
   * Returns the leftmost match or an empty string. Every pattern needs at least one digit, so an
   * empty result always means no match.
   */
  private static @NotNull String find(@NotNull Pattern pattern, @NotNull String version) {
    Matcher matcher = pattern.matcher(version);
    return matcher.find() ? matcher.group() : "";
  }

  /**
   * Each check is independent, so one content root can yield several manager events, and every
   * module and root is checked. Dep, Glide and RubiGo are recognized by either their toml or their
   * lock file.
   */
  private static void addDependencyManager(@NotNull Project project, @NotNull Set<MetricEvent> result) {
    for (Module module : GoSdkUtil.getGoModules(project)) {
      for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (contentRoot.findChild("Gopkg.toml") != null || contentRoot.findChild("Gopkg.lock") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "Dep")));
        }

        if (contentRoot.findChild("glide.toml") != null || contentRoot.findChild("glide.lock") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "Glide")));
        }

        if (contentRoot.findChild("rubigo.toml") != null || contentRoot.findChild("rubigo.lock") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "RubiGo")));
        }

        if (contentRoot.findChild("build.gradle") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "GoGradle")));
        }

        if (contentRoot.findChild("vendor.conf") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "Trash")));
        }

        if (contentRoot.findChild("go.mod") != null) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "vgo")));
        }

        // A Godeps entry counts only when it is a directory, not when it is a plain file of that
        // name.
        VirtualFile goDeps = contentRoot.findChild("Godeps");
        if (goDeps != null && goDeps.isDirectory()) {
          result.add(newMetric(DEPENDENCY_MANAGER,
                               new FeatureUsageData()
                                 .addData(DEPENDENCY_MANAGER_NAME, "GoDep")));
        }
      }
    }
  }

  private static void addImportedPackages(@NotNull Project project, @NotNull Set<MetricEvent> packages) {
    Collection<Module> goModules = GoSdkUtil.getGoModules(project);
    // With no Go modules there is no scope to search, so no import metrics are added.
    if (goModules.isEmpty()) {
      return;
    }

    GlobalSearchScope scope = goModules.stream()
      .map(module -> GoUtil.moduleScopeWithoutLibraries(project, module))
      .reduce(GlobalSearchScope::uniteWith).orElse(GlobalSearchScope.EMPTY_SCOPE);

    Set<String> whitelistedImports = GoProgrammingErrorsStatisticsCollector.whiteLists().getImportsSet();
    Set<String> results = new HashSet<>();

    // A prefix is added only inside the callback, that is, when the index calls back for the path
    // within the united scope. Because results is a set, a prefix reached from many paths is
    // logged once.
    for (String importPath : GoImportIndex.getAllImportPaths(project)) {
      GoImportIndex.processAliasesByImportPath(scope, importPath, (importRef, string) -> {
        String whitelisted = findImportPathPrefix(whitelistedImports, importPath);
        if (StringUtil.isNotEmpty(whitelisted)) results.add(whitelisted);
        return false;
      });
    }

    for (String result : results) {
      packages.add(newMetric(PACKAGE_IMPORT,
                             new FeatureUsageData()
                               .addData(PACKAGE_IMPORT_PATH, result)));
    }
  }

  /**
   * Walks the slash positions from left to right and returns the shortest whitelisted prefix
   * ending at a segment boundary, then the whole path if it is whitelisted, otherwise null. With
   * prefixes {x/y}: x/y/z tries x, then x/y, and returns x/y. x/yz returns null, because prefixes
   * are cut only at slashes. A path without a slash skips the loop and is looked up whole.
   */
  @Nullable
  static String findImportPathPrefix(@NotNull Set<String> prefixes, @NotNull String importPath) {
    int i = importPath.indexOf('/');
    while (i != -1) {
      String prefix = importPath.substring(0, i);
      if (prefixes.contains(prefix)) return prefix;
      i = importPath.indexOf('/', i + 1);
    }

    return prefixes.contains(importPath) ? importPath : null;
  }

  /**
   * Ties the package_import_path field to the resource list named here, which is loaded relative
   * to the collector class.
   */
  public static class PackageImportPathValidationRule extends LocalFileCustomWhiteListRule {
    protected PackageImportPathValidationRule() {
      super(PACKAGE_IMPORT_PATH, GoUserEnvironmentStatisticsCollector.class, "/statistics/awesome.go.packages.txt");
    }
  }
}
