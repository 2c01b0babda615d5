/*
 * Contract for an external Go tool integration registered through an extension point: it reports
 * whether integration is on, checks under a progress indicator whether it can be enabled, enables
 * it, creates an advertiser, and takes listeners tied to a parent disposable.
 */
package com.selradex.tools;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes an external Go tool.
 */
public interface GoExternalToolIntegrator {
  ExtensionPointName<GoExternalToolIntegrator> EP_NAME = ExtensionPointName.create("com.selradex.externalToolIntegrator");

  boolean isIntegrationEnabled();

  boolean canEnableIntegration(@NotNull ProgressIndicator progressIndicator);

  void enableIntegration(@NotNull ProgressIndicator progressIndicator);

  @NotNull
  GoExternalToolAdvertiser createAdvertiser();

  void addListener(@NotNull GoExternalToolIntegrationListener listener, @NotNull Disposable parentDisposable);

  @Nullable
  default String getToolGroup() {
    return null;
  }
}
