package com.selradex.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Go SDK of a project: the one set, or else the installation found on this machine.
 */
public class GoSdkService implements ModificationTracker {
  private volatile GoSdk mySdk;
  private volatile long myModificationCount;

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
    myModificationCount++;
  }

  /**
   * Counts the changes of the SDK setting.
   */
  @Override
  public long getModificationCount() {
    return myModificationCount;
  }

  public boolean isGoModule(@Nullable Module module) {
    return module != null && !module.isDisposed();
  }
}
