/*
 * Holds one SDK's home path, version text and version file path, and parses the major version once
 * in the constructor. The src directory is resolved lazily through the virtual file system and
 * cached in a volatile field. getSrcDir reads the cache without locking and falls back to the
 * synchronized findSrcDir, which checks the cache again before it looks the directory up.
 * getRootsToAttach and isValid both rely on that resolved directory. Equality and hashing use only
 * the home path.
 */
package com.selradex.sdk;

import com.selradex.GoIcons;
import com.selradex.appengine.GoAppEngineIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.sdk.GoSdkVersion.GO_1_4;

public class GoSdkImpl implements GoSdk {
  @NotNull
  private final String myHomePath;
  @Nullable
  private final String myVersion;
  @NotNull
  private final GoSdkVersion myMajorVersion;
  @Nullable
  private final String myVersionFilePath;
  /**
   * Volatile so that the unlocked read in getSrcDir sees a directory written by findSrcDir; a
   * cached directory that has become invalid counts as absent and is looked up again.
   */
  @Nullable
  private volatile VirtualFile myCachedSrcDir;

  public GoSdkImpl(@NotNull String homePath, @Nullable String version, @Nullable String versionFilePath) {
    myVersion = version;
    // Parsed once here; every feature check in GoSdk then reads this stored value.
    myMajorVersion = GoSdkVersion.fromText(version);
    myVersionFilePath = versionFilePath;
    myHomePath = homePath;
  }

  @Nullable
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
    return myVersionFilePath;
  }

  @NotNull
  @Override
  public String getHomePath() {
    return myHomePath;
  }

  @Nullable
  @Override
  public VirtualFile getSrcDir() {
    VirtualFile srcDir = myCachedSrcDir;

    // Fast path without the lock; only a missing or invalidated cache entry enters the
    // synchronized lookup.
    return isPresentAndValid(srcDir) ? srcDir : findSrcDir();
  }

  @Nullable
  private synchronized VirtualFile findSrcDir() {
    // Checked again under the lock, so a thread that waited reuses the directory another thread
    // has just cached.
    VirtualFile srcDir = myCachedSrcDir;

    if (isPresentAndValid(srcDir)) {
      return srcDir;
    }

    // For example, home /usr/local/go with a version below 1.4 resolves /usr/local/go/src/pkg,
    // converted to a file URL before lookup.
    String url = VfsUtilCore.pathToUrl(FileUtil.join(myHomePath, getSrcLocation()));

    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
    // A missing path or a non-directory caches null, so the next call searches again.
    return myCachedSrcDir = file != null && file.isDirectory() ? file : null;
  }

  private static boolean isPresentAndValid(@Nullable VirtualFile srcDir) {
    return srcDir != null && srcDir.isValid();
  }

  @Nullable
  @Override
  public String getGoExecutablePath() {
    return GoSdkUtil.getGoExecutablePath(myHomePath);
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootsToAttach() {
    VirtualFile dir = getSrcDir();
    return dir != null && dir.isValid() ? Collections.singleton(dir) : Collections.emptyList();
  }

  @Override
  public boolean isValid() {
    VirtualFile srcDir = getSrcDir();
    // A src directory that is not in the local file system, or is not a directory, makes the SDK
    // invalid even when it exists.
    return srcDir != null && srcDir.isValid() && srcDir.isInLocalFileSystem() && srcDir.isDirectory();
  }

  @Override
  public boolean isAppEngine() {
    // Both conditions must hold: the home path must match the App Engine pattern and the GAE
    // executable must be found under it.
    return GoSdkUtil.isLooksLikeAppEngineSdkPath(myHomePath) && GoSdkUtil.getGaeExecutablePath(myHomePath) != null;
  }

  // SDKs older than Go 1.4 keep their sources under src/pkg
  @NotNull
  private String getSrcLocation() {
    boolean olderThanGo_1_4 = myMajorVersion.isLessThan(GO_1_4);
    // In unit-test mode "src" is used for every version.
    return olderThanGo_1_4 && !ApplicationManager.getApplication().isUnitTestMode() ? "src/pkg" : "src";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return isAppEngine() ? GoAppEngineIcons.ICON : GoIcons.ICON;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GoSdkImpl sdk = (GoSdkImpl)o;
    // The version is ignored, so two instances with the same home path but different version
    // strings are equal.
    return FileUtil.comparePaths(sdk.getHomePath(), getHomePath()) == 0;
  }

  @Override
  public int hashCode() {
    // Hashes the same path that equals compares, so equal instances get equal hash codes.
    return FileUtil.pathHashCode(myHomePath);
  }
}
