/*
 * Stands in as a GoSdk for a version that is queued or being downloaded, so it can be selected
 * before any files exist. The source directory, executable, version file and roots to attach are
 * all empty, and it always reports itself valid. The download service sets myDownloaded once the
 * files are installed, and toLocalSdk then builds the real SDK from the same home path.
 */
package com.selradex.sdk.download;

import com.selradex.GoIcons;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDownloadingSdk implements GoSdk {
  @NotNull private final String myVersion;
  @NotNull private final GoSdkVersion myMajorVersion;
  @NotNull private final String myHomePath;
  /**
   * Volatile because the background download task sets it while other threads read it.
   */
  private volatile boolean myDownloaded;

  /**
   * The home path keeps the raw version, while the stored version drops a leading go. For example
   * version go1.5 and target path /opt/sdk/ give a home of /opt/sdk joined with go1.5 and a
   * version of 1.5.
   */
  public GoDownloadingSdk(@NotNull String version, @NotNull String targetPath) {
    targetPath = StringUtil.trimTrailing(targetPath, '/');
    targetPath = StringUtil.trimTrailing(targetPath, '\\');
    myHomePath = FileUtil.join(targetPath, version);
    myVersion = StringUtil.trimStart(version, "go");
    myMajorVersion = GoSdkVersion.fromText(myVersion);
  }

  @Nullable
  @Override
  public VirtualFile getSrcDir() {
    return null;
  }

  @Nullable
  @Override
  public String getGoExecutablePath() {
    return null;
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootsToAttach() {
    return Collections.emptySet();
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isAppEngine() {
    return false;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return GoIcons.ICON;
  }

  @NotNull
  @Override
  public String getVersion() {
    return myVersion;
  }

  @NotNull
  @Override
  public GoSdkVersion getMajorVersion() {
    return myMajorVersion;
  }

  @Nullable
  @Override
  public String getVersionFilePath() {
    return null;
  }

  @NotNull
  @Override
  public String getHomePath() {
    return myHomePath;
  }

  @NotNull
  public GoSdk toLocalSdk() {
    return GoSdk.fromHomePath(getHomePath());
  }

  public boolean isDownloaded() {
    return myDownloaded;
  }

  public void setDownloaded(boolean downloaded) {
    myDownloaded = downloaded;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoDownloadingSdk sdk = (GoDownloadingSdk)o;
    // Version and home path define identity, which the service relies on to ignore duplicate
    // requests and to find projects using this placeholder.
    return myVersion.equals(sdk.myVersion) && myHomePath.equals(sdk.myHomePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myVersion, myHomePath);
  }
}
