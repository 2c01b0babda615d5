package com.selradex.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Go SDK of a project: the one set, or else the installation found on this machine.
 */
public class GoSdkService {
  private volatile GoSdk mySdk;

  @NotNull
  public static GoSdkService getInstance(@NotNull Project project) {
    return project.getService(GoSdkService.class);
  }

  @NotNull
  public GoSdk getSdk(@Nullable Module module) {
    GoSdk sdk = mySdk;
    if (sdk == null) {
      com.intellij.openapi.vfs.VirtualFile home = GoSdkUtil.suggestSdkDirectory();
      mySdk = sdk = home != null ? GoSdk.fromHomePath(home.getPath()) : GoSdk.NULL;
    }
    return sdk;
  }

  public void setSdk(@NotNull GoSdk sdk) {
    mySdk = sdk;
  }

  public boolean isGoModule(@Nullable Module module) {
    return module != null && !module.isDisposed();
  }
}
