/*
 * Base for integrators of Go dependency managers that drives the notifications around their
 * integration and keeps whole-GOPATH indexing consistent with it. askToEnableIntegrationManually
 * shows a prompt with two actions, configure or ignore, and both record the decision through
 * dontTryToEnableIntegrationAnymore and expire the prompt. When the prompt expires, a deferred
 * check turns off whole-GOPATH indexing if any dependency manager in the shared group is enabled,
 * or warns if neither indexing nor any manager is on. Notification kinds are built from
 * getIntegratorId plus a fixed suffix, so the static predicates can recognise them for any
 * integrator.
 */
package com.selradex.tools;

import com.selradex.i18n.GoBundle;
import com.selradex.project.GoProjectLibrariesService;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoDependencyManagerIntegrator extends GoFileBasedToolIntegrator {
  /**
   * The suffix both builds the per-integrator kind and is matched by
   * isIntegrationEnabledNotification with endsWith, so the two must stay in step.
   */
  @SuppressWarnings("SpellCheckingInspection") private static final String INTEGRATION_ENABLED_SUFFIX = "integration.enabled";
  @SuppressWarnings("SpellCheckingInspection") private static final String CONFIGURE_OR_IGNORE_SUFFIX = "configure.or.ignore.integration";
  @SuppressWarnings("SpellCheckingInspection") private static final String ENABLE_GOPATH_INDEXING_NOTIFICATION_KIND =
    "go.dependency.manager.enable.gopath.indexing";
  /**
   * In unit test mode ConfigureIntegrationAction runs this callback instead of showSettings; if no
   * callback is set, nothing runs there.
   */
  static final Key<Runnable> CONFIGURE_INTEGRATION_ACTION_CALLBACK_FOR_TESTS =
    Key.create("GoDependencyManagerIntegrator.CONFIGURE_INTEGRATION_ACTION_CALLBACK_FOR_TESTS");

  public GoDependencyManagerIntegrator(@NotNull Project project) {
    super(project);
  }

  @Nullable
  @Override
  public String getToolGroup() {
    // Places every dependency-manager integrator in one group, which isAnyDependencyManagerEnabled
    // queries as a whole.
    return GoCommonExternalToolGroups.DEPENDENCY_MANAGEMENT;
  }

  @NotNull
  protected abstract String getToolName();

  @NotNull
  protected abstract String getIntegrationFilesDetectedNotificationTitle();

  @Override
  protected void notifyIntegrationEnabled() {
    // The kind is per integrator, e.g. an id of "dep" gives "go.dep.integration.enabled"; the
    // action is built with true so the GOPATH warning check runs after settings are opened.
    new GoNotification(getIntegrationEnabledNotificationKind(), GoToolsUtil.NOTIFICATIONS_GROUP,
                       getIntegrationFilesDetectedNotificationTitle(), "Integration is enabled",
                       NotificationType.INFORMATION)
      .addAction(new ConfigureIntegrationAction(myProject, "Open Settings", this, true)).notify(myProject);
  }

  @Override
  public void askToEnableIntegrationManually() {
    GoNotification notification = GoNotification.find(myProject, getConfigureOrIgnoreNotificationKind());
    // A new prompt is created only when none of this kind exists or the previous one has expired,
    // so repeated calls do not stack prompts.
    if (notification == null || notification.isExpired()) {
      new GoNotification(getConfigureOrIgnoreNotificationKind(), GoToolsUtil.STICKY_NOTIFICATIONS_GROUP,
                         getIntegrationFilesDetectedNotificationTitle() , "",
                         NotificationType.INFORMATION)
        .addAction(new ConfigureIntegrationAction(myProject, "Enable Integration", this, false))
        .addAction(new IgnoreAction(myProject, this))
        .whenExpired(() -> ApplicationManager.getApplication().invokeLater(() -> {
          // The check runs later through invokeLater, so the project may already be disposed by
          // then.
          if (myProject.isDisposed()) return;
          GoProjectLibrariesService librariesService = GoProjectLibrariesService.getInstance(myProject);
          // If whole-GOPATH indexing is on while some manager is enabled, indexing is switched off
          // as redundant and an informational notice offers to re-enable it.
          if (librariesService.isIndexEntireGopath() && isAnyDependencyManagerEnabled(myProject)) {
            librariesService.setIndexEntireGopath(false);
            notifyGopathIndexingDisabled(myProject, NotificationType.INFORMATION,
                                         String.format("It is redundant as project uses %s.\nStill you can enable it.", getToolName()));
          }
          else {
            // For example, after Ignore with indexing already off and no manager enabled, this
            // produces the warning.
            warnIfBothGopathIndexingAndIntegrationDisabled(myProject);
          }
        }))
        .notify(myProject);
    }
  }

  public void hideNotifications() {
    // Does nothing when no prompt of this kind exists.
    GoNotification notification = GoNotification.find(myProject, getConfigureOrIgnoreNotificationKind());
    if (notification != null) {
      notification.expire();
    }
  }

  protected abstract void showSettings();

  private static void notifyGopathIndexingDisabled(@NotNull Project project, @NotNull NotificationType type, @NotNull String content) {
    // Informational notices go to the ordinary group; any other type, here the warning, goes to
    // the sticky group.
    NotificationGroup group =
      type == NotificationType.INFORMATION ? GoToolsUtil.NOTIFICATIONS_GROUP : GoToolsUtil.STICKY_NOTIFICATIONS_GROUP;
    // Every GOPATH notice shares one fixed kind, so isEnableGopathIndexingNotification matches it
    // with equals instead of a suffix.
    new GoNotification(ENABLE_GOPATH_INDEXING_NOTIFICATION_KIND, group, "GOPATH indexing is disabled", content, type)
      .addAction(new EnableGopathIndexingAction(project)).notify(project);
  }

  private static void warnIfBothGopathIndexingAndIntegrationDisabled(@NotNull Project project) {
    GoProjectLibrariesService librariesService = GoProjectLibrariesService.getInstance(project);
    // Warns only when both indexing and every dependency-manager integration are off.
    if (!librariesService.isIndexEntireGopath() && !isAnyDependencyManagerEnabled(project)) {
      notifyGopathIndexingDisabled(project, NotificationType.WARNING, "No dependency manager is configured for the project.");
    }
  }

  private static boolean isAnyDependencyManagerEnabled(@NotNull Project project) {
    GoExternalToolIntegratorGroup dependencyManagers =
      GoExternalToolIntegratorGroup.getGroup(project, GoCommonExternalToolGroups.DEPENDENCY_MANAGEMENT);
    // A missing group counts as no dependency manager being enabled.
    return dependencyManagers != null && dependencyManagers.isAnyIntegrationEnabled();
  }

  @NotNull
  private String getIntegrationEnabledNotificationKind() {
    return String.format("go.%s.%s", getIntegratorId(), INTEGRATION_ENABLED_SUFFIX);
  }

  @NotNull
  private String getConfigureOrIgnoreNotificationKind() {
    return String.format("go.%s.%s", getIntegratorId(), CONFIGURE_OR_IGNORE_SUFFIX);
  }

  public static boolean isIntegrationEnabledNotification(@NotNull GoNotification notification) {
    // Matching by suffix recognises the enabled notice of any integrator, whatever its id.
    return notification.getKind().endsWith(INTEGRATION_ENABLED_SUFFIX);
  }

  public static boolean isConfigureOrIgnoreNotification(@NotNull GoNotification notification) {
    return notification.getKind().endsWith(CONFIGURE_OR_IGNORE_SUFFIX);
  }

  public static boolean isEnableGopathIndexingNotification(@NotNull GoNotification notification) {
    return ENABLE_GOPATH_INDEXING_NOTIFICATION_KIND.equals(notification.getKind());
  }

  @Nullable
  public static NotificationAction findConfigureIntegrationAction(@NotNull GoNotification notification) {
    // Returns the first action of this type on the notification, or null; the cast narrows the
    // list element to NotificationAction.
    return (NotificationAction)ContainerUtil.find(notification.getActions(), ConfigureIntegrationAction.class::isInstance);
  }

  @Nullable
  public static NotificationAction findIgnoreIntegrationAction(@NotNull GoNotification notification) {
    return (NotificationAction)ContainerUtil.find(notification.getActions(), IgnoreAction.class::isInstance);
  }

  /**
   * Used on both the enabled notice and the configure prompt; only the enabled notice passes true
   * for the GOPATH check.
   */
  private static class ConfigureIntegrationAction extends NotificationAction {
    @NotNull private final Project myProject;
    @NotNull private final GoDependencyManagerIntegrator myIntegrator;
    private final boolean myCheckGopathIndexingAfterSettings;

    ConfigureIntegrationAction(@NotNull Project project, @NotNull String text, @NotNull GoDependencyManagerIntegrator integrator, boolean checkGopathIndexingAfterSettings) {
      super(text);
      myProject = project;
      myIntegrator = integrator;
      myCheckGopathIndexingAfterSettings = checkGopathIndexingAfterSettings;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
      // With a disposed project, settings and the decision record are skipped, but the
      // notification is still expired.
      if (!myProject.isDisposed()) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          Runnable configureIntegrationActionCallbackForTests = TestModeFlags.get(CONFIGURE_INTEGRATION_ACTION_CALLBACK_FOR_TESTS);
          if (configureIntegrationActionCallbackForTests != null) {
            configureIntegrationActionCallbackForTests.run();
          }
        }
        else {
          myIntegrator.showSettings();
        }
        if (myCheckGopathIndexingAfterSettings) {
          // Queued with invokeLater so the check runs after the current event rather than inside
          // the action.
          ApplicationManager.getApplication().invokeLater(
            () -> GoDependencyManagerIntegrator.warnIfBothGopathIndexingAndIntegrationDisabled(myProject));
        }
        // Recorded in every path, so both the enabled notice and the prompt mark the integrator as
        // decided.
        myIntegrator.dontTryToEnableIntegrationAnymore();
      }
      notification.expire();
    }
  }

  /**
   * Records the user's refusal without opening settings.
   */
  private static class IgnoreAction extends NotificationAction {
    @NotNull private final Project myProject;
    @NotNull private final GoDependencyManagerIntegrator myIntegrator;

    IgnoreAction(@NotNull Project project, @NotNull GoDependencyManagerIntegrator integrator) {
      super(GoBundle.message("go.notification.do.not.show.action.text"));
      myProject = project;
      myIntegrator = integrator;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
      if (!myProject.isDisposed()) {
        myIntegrator.dontTryToEnableIntegrationAnymore();
      }
      notification.expire();
    }
  }

  /**
   * Reverses the automatic disabling of whole-GOPATH indexing done when the configure prompt
   * expires.
   */
  private static class EnableGopathIndexingAction extends NotificationAction {
    @NotNull private final Project myProject;

    private EnableGopathIndexingAction(@NotNull Project project) {
      super(GoBundle.message("go.notification.enable.gopath.indexing.action.text"));
      myProject = project;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
      if (!myProject.isDisposed()) {
        GoProjectLibrariesService gopathService = GoProjectLibrariesService.getInstance(myProject);
        gopathService.setIndexEntireGopath(true);
      }
      notification.expire();
    }
  }
}
