/*
 * Checks the notifications that GoDependencyManagerIntegrator shows when a dependency manager's
 * file is present, using a test subclass for dep. The integrator's check runs twice in the
 * background, yet only one notification is expected. The test then turns GOPATH indexing off and
 * answers "Do not show again", which brings a warning whose action turns indexing back on.
 * Printed.by collects what the notifications print, and the final assertion checks that indexing
 * is on and no notification is left.
 */
package com.selradex.tools;

import com.selradex.project.GoProjectLibrariesService;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.selradex.Printed.by;
import static org.junit.jupiter.api.Assertions.*;

class GoDependencyManagerIntegratorTest {
  /** A dependency manager known by its Gopkg.toml, whose default configuration never takes. */
  private static class DepIntegrator extends GoDependencyManagerIntegrator {
    /**
     * Only the abstract hooks are filled in; the detection and notification logic being tested is
     * the base class's.
     */
    DepIntegrator(Project project) { super(project); }

    @Override protected String getIntegratorId() { return "dep"; }
    @Override protected String getToolName() { return "dep"; }
    @Override protected String getIntegrationFilesDetectedNotificationTitle() { return "Gopkg.toml found"; }
    @Override protected String getIntegrationFileName() { return "Gopkg.toml"; }
    /**
     * Always true, so each check goes on to enabling the integration.
     */
    @Override protected boolean canEnableIntegration(Module module, VirtualFile file, ProgressIndicator indicator) { return true; }
    /**
     * Returning false means the default configuration cannot be applied; the expected output shows
     * the user being asked instead.
     */
    @Override protected boolean enableIntegrationWithDefaultConfig() { return false; }
    @Override protected void showSettings() {}
    /**
     * The integration is never reported enabled, so the second check in the loop runs with the
     * same state.
     */
    @Override public boolean isIntegrationEnabled() { return false; }
    /**
     * Throws, so this test must not reach the advertiser.
     */
    @Override public GoExternalToolAdvertiser createAdvertiser() { throw new UnsupportedOperationException(); }
    @Override public void addListener(GoExternalToolIntegrationListener listener, Disposable parent) {}
  }

  /**
   * The action index follows the order printed in "[actions: ...]".
   */
  private static void perform(Project project, GoNotification notification, int action) {
    ((NotificationAction)notification.getActions().get(action)).actionPerformed(new AnActionEvent(project), notification);
  }

  @Test
  void askedOnceThenIgnoringWarnsWhenGopathIsNotIndexed(@TempDir Path dir) throws Throwable {
    Files.writeString(dir.resolve("Gopkg.toml"), "");
    Project project = ProjectManager.getInstance().openProject(dir);
    DepIntegrator integrator = new DepIntegrator(project);
    String printed = by(() -> {
      // Two runs, yet the expected output has a single "Gopkg.toml found" notification.
      for (int i = 0; i < 2; i++) {
        GoToolsUtil.backgroundRepeatableSmartReadActionWithWriteActionPriority(project, indicator -> {
          if (integrator.canEnableIntegration(indicator)) integrator.enableIntegration(indicator);
        });
      }
      // Indexing is turned off before the answer, which is the state in which the expected GOPATH
      // warning appears.
      GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(false);
      // Action 1 is "Do not show again".
      perform(project, GoNotification.find(project, "go.dep.configure.or.ignore.integration"), 1);
      // Action 0 is "Enable GOPATH indexing", which the final assertion checks took effect.
      perform(project, GoNotification.find(project, "go.dependency.manager.enable.gopath.indexing"), 0);
    });
    assertEquals("[INFORMATION] Gopkg.toml found [actions: Enable Integration, Do not show again]\n[WARNING] GOPATH indexing is disabled: " +
                 "No dependency manager is configured for the project. [actions: Enable GOPATH indexing]\n", printed);
    assertTrue(GoProjectLibrariesService.getInstance(project).isIndexEntireGopath() && GoNotification.findAll(project).isEmpty());
  }
}
