package com.selradex.sdk;

import com.intellij.openapi.projectRoots.SdkType;
import org.jetbrains.annotations.NotNull;

/**
 * The Go SDK kind of the IDE's SDK table: a home is valid when a Go version can be read there.
 */
public class GoSdkType extends SdkType {
  public GoSdkType() {
    super("Go SDK");
  }

  @Override
  public boolean isValidSdkHome(@NotNull String path) {
    return GoSdk.fromHomePath(path) != GoSdk.NULL;
  }
}
