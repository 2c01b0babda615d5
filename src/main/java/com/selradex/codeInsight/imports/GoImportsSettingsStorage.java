/*
 * Keeps the project's obsolete Go import settings as persisted component state and, when that
 * state is loaded, moves it into the Go code style settings. Migration runs at most once per
 * project, tracked by a flag in project properties. When the project shares the IDE's current code
 * style scheme, only the first project to load migrates into that scheme, tracked by a
 * scheme-named flag in application properties. Later projects only compare their stored settings
 * against the scheme. A mismatch there raises an information notification that opens the import
 * code style page or turns itself off for good.
 */
package com.selradex.codeInsight.imports;

import com.selradex.GoConstants;
import com.selradex.codeInsight.imports.GoObsoleteImportsSettings.MigrationResult;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.inspections.GoUnsortedImportInspection;
import com.intellij.application.options.CodeStyle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleScheme;
import com.intellij.psi.codeStyle.CodeStyleSchemes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "GoImports", storages = @Storage("go.imports.xml"))
public class GoImportsSettingsStorage implements PersistentStateComponent<GoObsoleteImportsSettings> {
  private static final Logger LOG = Logger.getInstance(GoImportsSettingsStorage.class);

  private static final String PROJECT_SETTINGS_MIGRATED = "go.import.settings.migrated";
  private static final String IDE_SCHEME_MIGRATED_PREFIX = "go.import.settings.migrated.";
  private static final String SHOW_OBSOLETE_SETTINGS_NOTIFICATION = "go.show.obsolete.import.settings.notification";

  private final Project myProject;
  private GoObsoleteImportsSettings mySettings = new GoObsoleteImportsSettings();

  public GoImportsSettingsStorage(@NotNull Project project) {
    myProject = project;
  }

  public static GoImportsSettingsStorage getInstance(Project project) {
    return ServiceManager.getService(project, GoImportsSettingsStorage.class);
  }

  @Nullable
  @Override
  public GoObsoleteImportsSettings getState() {
    return mySettings;
  }

  public GoImportsSettings getSettings() {
    return mySettings;
  }

  @Override
  public void loadState(@NotNull GoObsoleteImportsSettings state) {
    // The loaded state is kept even when no migration runs, so getState and getSettings hand back
    // this same object afterwards.
    mySettings = state;
    migrateCodeStyleSettings(state);
  }

  @Override
  public void noStateLoaded() {
    // With nothing stored there is nothing to migrate, so the project is marked done and a later
    // loadState call returns early from migration.
    setImportSettingsMigrated(myProject);
  }

  private void migrateCodeStyleSettings(@NotNull GoObsoleteImportsSettings state) {
    if (isImportSettingsMigrated(myProject)) return;

    GoCodeStyleSettings codeStyle = CodeStyle.getSettings(myProject).getCustomSettings(GoCodeStyleSettings.class);
    MigrationResult migrationResult;
    // Own settings means the project has its own scheme, so writing into it cannot affect other
    // projects.
    if (CodeStyle.usesOwnSettings(myProject)) {
      // project has its own code style scheme, migrate
      migrationResult = state.migrateToCodeStyle(codeStyle);
    }
    else {
      // project uses IDE default code style scheme, migrate only once
      CodeStyleScheme scheme = CodeStyleSchemes.getInstance().getCurrentScheme();
      // A set flag means another project already wrote its settings into this shared scheme.
      // Migrating again would overwrite them, so this project only checks whether its settings
      // agree.
      if (isImportSettingsMigrated(scheme)) {
        // already migrated, just check that this project has same settings
        migrationResult = state.sameSettingsAs(codeStyle) ? MigrationResult.NOT_NEEDED : MigrationResult.REJECTED;
      }
      else {
        // migrate and mark scheme
        migrationResult = state.migrateToCodeStyle(codeStyle);
        // Marking the scheme makes every later project that uses it take the compare-only branch
        // above.
        setImportSettingsMigrated(scheme);
      }
    }

    LOG.debug("Obsolete imports code style settings migration result: " + migrationResult);

    // The project is marked whatever the result, including REJECTED, so the notification logic
    // below runs at most once until resetProjectMigratedMark clears the flag.
    setImportSettingsMigrated(myProject);

    // REJECTED only comes from the shared-scheme compare, so this notifies only about projects
    // whose old settings differ from the scheme and could not be applied.
    if (migrationResult == MigrationResult.REJECTED && !CodeStyle.usesOwnSettings(myProject) && isNotificationEnabled()) {
      Notification notification = GoConstants.GO_NOTIFICATION_GROUP
        .createNotification("Obsolete imports code style settings detected", "", NotificationType.INFORMATION, null)
        .addAction(new NotificationAction("Review code style settings") {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
            // The notification can outlive its project, so a click after disposal does nothing.
            if (myProject.isDisposed()) return;

            notification.expire();
            GoUnsortedImportInspection.openImportCodeStyleSettings(myProject);
          }
        })
        .addAction(new NotificationAction("Don't Show Again") {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
            if (myProject.isDisposed()) return;

            notification.expire();
            disableNotification();
          }
        });

      Notifications.Bus.notify(notification, myProject);
    }
  }

  private static boolean isNotificationEnabled() {
    // The flag defaults to true, so the notification shows until the user picks "Don't Show
    // Again".
    return PropertiesComponent.getInstance().getBoolean(SHOW_OBSOLETE_SETTINGS_NOTIFICATION, true);
  }

  private static void disableNotification() {
    // This is stored in application-level properties, so switching it off applies to every
    // project.
    PropertiesComponent.getInstance().setValue(SHOW_OBSOLETE_SETTINGS_NOTIFICATION, "false");
  }

  private static boolean isImportSettingsMigrated(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(PROJECT_SETTINGS_MIGRATED);
  }

  private static void setImportSettingsMigrated(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(PROJECT_SETTINGS_MIGRATED, "true");
  }

  private static boolean isImportSettingsMigrated(@NotNull CodeStyleScheme scheme) {
    return PropertiesComponent.getInstance().getBoolean(getSchemeMigratedKey(scheme));
  }

  private static void setImportSettingsMigrated(@NotNull CodeStyleScheme scheme) {
    // The flag is keyed by scheme name, so a scheme named "Default" is tracked under
    // go.import.settings.migrated.Default.
    PropertiesComponent.getInstance().setValue(getSchemeMigratedKey(scheme), true);
  }

  private static String getSchemeMigratedKey(@NotNull CodeStyleScheme scheme) {
    return IDE_SCHEME_MIGRATED_PREFIX + scheme.getName();
  }

  /**
   * Clearing this flag makes the next loadState for the project run migration again.
   */
  public static void resetProjectMigratedMark(@NotNull Project project) {
    PropertiesComponent.getInstance(project).unsetValue(PROJECT_SETTINGS_MIGRATED);
  }

  /**
   * Clearing this flag lets the next project that uses this scheme migrate into it instead of only
   * comparing.
   */
  public static void resetIdeSchemeMigratedMark(@NotNull CodeStyleScheme scheme) {
    PropertiesComponent.getInstance().unsetValue(getSchemeMigratedKey(scheme));
  }
}
