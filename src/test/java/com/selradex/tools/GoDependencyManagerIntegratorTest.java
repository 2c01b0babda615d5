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
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GoDependencyManagerIntegratorTest {
  /** A dependency manager known by its Gopkg.toml, whose default configuration never takes. */
  private static class DepIntegrator extends GoDependencyManagerIntegrator {
    DepIntegrator(@NotNull Project project) { super(project); }

    @NotNull @Override protected String getIntegratorId() { return "dep"; }
    @NotNull @Override protected String getToolName() { return "dep"; }
    @NotNull @Override protected String getIntegrationFilesDetectedNotificationTitle() { return "Gopkg.toml found"; }
    @NotNull @Override protected String getIntegrationFileName() { return "Gopkg.toml"; }
    @Override protected boolean canEnableIntegration(@NotNull Module module, @NotNull VirtualFile file, @NotNull ProgressIndicator indicator) { return true; }
    @Override protected boolean enableIntegrationWithDefaultConfig() { return false; }
    @Override protected void showSettings() {}
    @Override public boolean isIntegrationEnabled() { return false; }
    @NotNull @Override public GoExternalToolAdvertiser createAdvertiser() { throw new UnsupportedOperationException(); }
    @Override public void addListener(@NotNull GoExternalToolIntegrationListener listener, @NotNull Disposable parent) {}
  }

  @Test
  void askedOnceThenIgnoringWarnsWhenGopathIsNotIndexed(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("Gopkg.toml"), "");
    Project project = ProjectManager.getInstance().openProject(dir);
    DepIntegrator integrator = new DepIntegrator(project);
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    try {
      for (int i = 0; i < 2; i++) {
        GoToolsUtil.backgroundRepeatableSmartReadActionWithWriteActionPriority(project, indicator -> {
          if (integrator.canEnableIntegration(indicator)) integrator.enableIntegration(indicator);
        });
      }
      List<GoNotification> shown = GoNotification.findAll(project);
      assertEquals(1, shown.size());
      assertTrue(GoDependencyManagerIntegrator.isConfigureOrIgnoreNotification(shown.get(0)));
      GoProjectLibrariesService libraries = GoProjectLibrariesService.getInstance(project);
      libraries.setIndexEntireGopath(false);
      GoDependencyManagerIntegrator.findIgnoreIntegrationAction(shown.get(0)).actionPerformed(new AnActionEvent(project), shown.get(0));
      GoNotification warning = GoNotification.find(project, "go.dependency.manager.enable.gopath.indexing");
      ((NotificationAction)warning.getActions().get(0)).actionPerformed(new AnActionEvent(project), warning);
    }
    finally {
      System.setOut(stdout);
    }
    assertEquals("[INFORMATION] Gopkg.toml found [actions: Enable Integration, Do not show again]\n" +
                 "[WARNING] GOPATH indexing is disabled: No dependency manager is configured for the project. [actions: Enable GOPATH indexing]\n",
                 buffer.toString(StandardCharsets.UTF_8));
    assertTrue(GoProjectLibrariesService.getInstance(project).isIndexEntireGopath());
    assertTrue(GoNotification.findAll(project).isEmpty());
  }
}
