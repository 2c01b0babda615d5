/*
 * Checks the usage statistics that are collected. One test covers the events the launcher's
 * "statistics" command prints for a project: dependency managers, imported packages and the SDK
 * version. Another covers the counter events logged after an intention, an inspection and two
 * triggers, and checks that none of them carries message text. The last two cover SDK version
 * normalization and how the error dictionaries map messages to ids.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.statistics.errors.GoStatisticsWhiteListsService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static com.selradex.inspections.GoOtherInspectionsTest.WRONG;
import static com.selradex.inspections.GoOtherInspectionsTest.launch;
import static com.selradex.inspections.GoOtherInspectionsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoStatisticsTest {
  @TempDir Path myDir;

  @Test
  void environmentOfTheProject() throws Throwable {
    // An empty Gopkg.toml is enough for Dep to be reported.
    Files.writeString(myDir.resolve("Gopkg.toml"), "");
    write(myDir, "package main\n\nimport (\n\t\"example.com/x/util\"\n\t\"github.com/stretchr/testify/assert\"\n)\n\nvar s, t = util.X, assert.True\n");
    String out = launch("statistics", myDir.toString());
    assertTrue(out.contains("go.user.environment dependency.manager {dependency_manager_name=Dep}\n"), out);
    assertTrue(out.contains("go.user.environment dependency.manager {dependency_manager_name=vgo}\n"), out);
    // The import is reported cut to github.com/stretchr/testify, not the imported path ending in
    // /assert, and the example.com import is not reported at all.
    assertTrue(out.contains("go.user.environment package.import {package_import_path=github.com/stretchr/testify}\n") && !out.contains("example.com/x"), out);
    assertTrue(out.matches("(?s).*go.user.environment sdk \\{sdk_version=1\\.\\d+[^,]*, sdk_major_version=1\\.\\d+}\n.*"), out);
    GoUserEnvironmentStatisticsCollector.PackageImportPathValidationRule rule = new GoUserEnvironmentStatisticsCollector.PackageImportPathValidationRule();
    // The rule applies to the package_import_path field and accepts the GitHub path while
    // rejecting the example.com one.
    assertTrue(rule.acceptRuleId("package_import_path") && rule.validate("github.com/stretchr/testify") && !rule.validate("example.com/x/util"));
  }

  @Test
  void inspectionProblemsAndEditsAreCountedWithoutUserText() throws Throwable {
    String file = write(myDir, WRONG);
    launch("apply", file + ":11:2", "Export field");
    launch("inspect", file);
    GoFindUsagesNotificationUsageCollector.triggerShown();
    GoProjectModelMigrationUsageCollector.triggerGoSdk();
    List<String> events = FUCounterUsageLogger.getInstance().getEvents();
    for (String event : new String[]{"go.programming.errors inspection.duplicate.case.%s", "go.programming.errors inspection.unhandled.error",
      "file.types.usage edit {file_type=Go, plugin=org.jetbrains.plugins.go}", "go.find.usages.notification shown",
      "go.project.model.migration go.sdk"}) {
      assertTrue(events.contains(event), event + " in " + events);
    }
    // Problem messages contain code such as <code>os</code>; no event may carry that text.
    assertFalse(events.stream().anyMatch(event -> event.contains("<code>os</code>")), events::toString);
  }

  @ParameterizedTest
  @CsvSource({"1.12.5 linux, 1.12.5, 1.12", "1.11beta2, 1.11beta2, 1.11", "1.13rc1, 1.13rc1, 1.13", "devel +8a1e, devel, ''", "go1.11, other, ''"})
  void sdkVersions(String version, String normalized, String major) {
    assertEquals(normalized, GoUserEnvironmentStatisticsCollector.normalizeVersion(version));
    assertEquals(major, GoSdkUtil.getSdkMajorVersion(normalized));
  }

  @Test
  void errorDictionaries() {
    GoStatisticsWhiteListsService service = GoStatisticsWhiteListsService.getInstance();
    // The dictionaries are looked up only after init.
    service.init();
    assertEquals("undefined", service.getCompilationErrorsDictionary().getErrorId("undefined: x"));
    // The index and length in the panic message are dropped, leaving the id index.out.of.range.
    assertEquals("index.out.of.range", service.getRuntimeErrorsDictionary().getErrorId("panic: runtime error: index out of range [3] with length 2"));
  }
}
