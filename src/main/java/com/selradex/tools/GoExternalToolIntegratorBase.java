package com.selradex.tools;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for external tool integrator.
 */
public abstract class GoExternalToolIntegratorBase implements GoExternalToolIntegrator {
  /**
   * Prefix of the per-project property; the integrator id is appended, so each integrator keeps
   * its own "already tried" flag.
   */
  @NotNull private static final String TRIED_TO_ENABLE_INTEGRATION = "go.tried.to.enable.integration.";
  @NotNull protected final Project myProject;

  public GoExternalToolIntegratorBase(@NotNull Project project) { myProject = project; }

  @Override
  public boolean canEnableIntegration(@NotNull ProgressIndicator indicator) {
    // Returns false once the flag is set, true at the first Go module that qualifies, and false
    // when the project has no Go modules.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (!shouldTryToEnableIntegration()) return false;
    for (Module module : GoSdkUtil.getGoModules(myProject)) {
      if (canEnableIntegration(module, indicator)) return true;
    }
    return false;
  }

  @Override
  public void enableIntegration(@NotNull ProgressIndicator indicator) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The flag is set before trying, so the offer is made once per project even when the default
    // config fails and the user is asked instead.
    dontTryToEnableIntegrationAnymore();
    if (enableIntegrationWithDefaultConfig()) {
      notifyIntegrationEnabled();
    }
    else {
      askToEnableIntegrationManually();
    }
  }

  /**
   * Returns unique identifier of a concrete integrator.
   *
   * @return integrator's id
   */
  @NotNull
  protected abstract String getIntegratorId();

  /**
   * Checks if integration with a concrete tool can be enabled.
   * Runs in a context of read action.
   *
   * @param module    module in which integration can be enabled
   * @param indicator progress indicator
   * @return true if current integrator can be configured
   */
  protected abstract boolean canEnableIntegration(@NotNull Module module, @NotNull ProgressIndicator indicator);

  /**
   * Enables integration with a concrete tool using default configuration.
   *
   * @return true, if integration has been enable successfully, otherwise it will ask user to enable it manually
   */
  protected abstract boolean enableIntegrationWithDefaultConfig();

  /**
   * Shows a notification with "Integration is enabled" message.
   */
  protected abstract void notifyIntegrationEnabled();

  /**
   * Shows a notification with proposal to enable integration with a concrete tool.
   */
  protected abstract void askToEnableIntegrationManually();

  /**
   * The flag is unset until it is written, so a new project or a new integrator id gets a first
   * attempt.
   */
  public boolean shouldTryToEnableIntegration() { return !PropertiesComponent.getInstance(myProject).getBoolean(getTriedToEnableIntegrationPropertyKey()); }

  public void dontTryToEnableIntegrationAnymore() { PropertiesComponent.getInstance(myProject).setValue(getTriedToEnableIntegrationPropertyKey(), true); }

  @NotNull
  private String getTriedToEnableIntegrationPropertyKey() { return TRIED_TO_ENABLE_INTEGRATION + getIntegratorId(); }

  /**
   * Clears the flag so that shouldTryToEnableIntegration returns true again.
   */
  public void resetState() { PropertiesComponent.getInstance(myProject).setValue(getTriedToEnableIntegrationPropertyKey(), false); }
}
