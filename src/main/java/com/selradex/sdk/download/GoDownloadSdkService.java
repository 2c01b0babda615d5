/*
 * Downloads, verifies and installs a Go SDK in the background, then swaps a placeholder SDK for
 * the installed one. downloadSdk records each requested placeholder in a set so that a duplicate
 * request starts no second task. The task fetches the archive, or reuses one cached by version,
 * and checks its SHA-256 against the published checksum. It then unpacks the archive to a temp
 * directory and copies its top-level go folder into the placeholder's home path. onFinished
 * registers the result with GoSdkList and switches each open project still pointing at the
 * placeholder. Each failure raises a notification whose Retry action calls downloadSdk again.
 */
package com.selradex.sdk.download;

import com.selradex.GoConstants;
import com.selradex.GoOsManager;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoSdkList;
import com.selradex.util.GoUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.platform.templates.github.DownloadUtil;
import com.intellij.platform.templates.github.ZipUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.util.PathUtil;
import com.intellij.util.io.Decompressor;
import com.intellij.util.io.HttpRequests;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDownloadSdkService {
  private static final Logger LOG = Logger.getInstance(GoDownloadSdkService.class);

  /**
   * Holds SDKs whose task is running; equality is by version and home path, and onFinished removes
   * the entry.
   */
  private final Set<GoDownloadingSdk> myDownloadingSdks = new HashSet<>();
  /**
   * Caches downloaded archives by version across tasks, so a retry after an unpack or copy failure
   * can skip the network download.
   */
  private final Map<String, File> myDownloadedArchives = Collections.synchronizedMap(new HashMap<>());

  public static GoDownloadSdkService getInstance() {
    return ServiceManager.getService(GoDownloadSdkService.class);
  }

  /**
   * An SDK already marked downloaded only needs projects switched to its local form; otherwise
   * Set.add returns false for an equal SDK already being downloaded, so no second task starts.
   */
  public void downloadSdk(@NotNull GoDownloadingSdk sdk) {
    if (sdk.isDownloaded()) {
      replaceDownloadedSdkWithLocal(sdk, sdk.toLocalSdk());
    }
    else if (myDownloadingSdks.add(sdk)) {
      startDownloading(sdk);
    }
  }

  @SuppressWarnings("Duplicates")
  private void startDownloading(@NotNull GoDownloadingSdk sdk) {
    Task.Backgroundable downloadTask = new Task.Backgroundable(null, GoBundle
      .message("go.settings.sdk.download.progress.downloading.status", sdk.getVersion()), true) {
      // Written on the task thread by copyDir and read in onFinished, so the failure seen there is
      // not reported a second time as a corrupted SDK.
      private volatile boolean myCopyFailed;

      @Override
      public void onFinished() {
        // Removed first so the same SDK can be requested again even when this attempt failed.
        myDownloadingSdks.remove(sdk);
        if (myCopyFailed) return;
        GoSdk localSdk = sdk.toLocalSdk();
        // GoSdk.NULL from fromHomePath means the home path does not hold a usable SDK after
        // unpacking.
        if (localSdk == GoSdk.NULL) {
          //noinspection DialogTitleCapitalization
          error(GoBundle.message("go.settings.sdk.download.unpacked.sdk.is.corrupted.error"), null, "Home path: " + sdk.getHomePath());
          return;
        }
        sdk.setDownloaded(true);
        GoSdkList.getInstance().addSdk(localSdk);
        replaceDownloadedSdkWithLocal(sdk, localSdk);
        GoConstants.GO_NOTIFICATION_GROUP
          .createNotification(GoBundle.message("go.settings.sdk.download.installed.notification.title", localSdk.getVersion()), null, null,
                              NotificationType.INFORMATION)
          .notify(null);
      }

      public void run(@NotNull ProgressIndicator indicator) {
        try {
          indicator.setIndeterminate(false);
          // With version 1.4.2 on a system that GoUtil reports as linux and amd64, the name is
          // go1.4.2.linux-amd64.tar.gz.
          String extension = GoOsManager.isWindows() ? ".zip" : ".tar.gz";
          String fileName = String.format("go%s.%s-%s%s", sdk.getVersion(), GoUtil.systemOS(), GoUtil.systemArch(), extension);
          File downloadedArchive = myDownloadedArchives.get(sdk.getVersion());
          // A cached archive is checked silently, so a stale or corrupt one just triggers a fresh
          // download with no error shown.
          if (downloadedArchive == null || !verifyChecksum(indicator, fileName, downloadedArchive, true)) {
            // The temp file keeps the real extension because unpackSdk picks zip or tar from the
            // file name.
            downloadedArchive = FileUtil.createTempFile("for-actual-downloading-", extension, true);
            DownloadUtil.downloadContentToFile(indicator, "https://storage.googleapis.com/golang/" + fileName, downloadedArchive);
            indicator.setText2("");
            // A mismatch is reported by verifyChecksum, and the archive is neither cached nor
            // unpacked.
            if (!verifyChecksum(indicator, fileName, downloadedArchive, false)) return;
            myDownloadedArchives.put(sdk.getVersion(), downloadedArchive);
          }
          unpackSdk(indicator, downloadedArchive, sdk.getHomePath());
        }
        catch (IOException e) {
          //noinspection DialogTitleCapitalization
          error(e.getMessage(), e, null);
        }
      }

      // Fetches the .sha256 file published next to the archive and compares it as a string with
      // the hex SHA-256 of the local file. Returns false on a mismatch or on any IO failure, and
      // shows an error only when silent is false.
      private boolean verifyChecksum(@NotNull ProgressIndicator indicator, @NotNull String fileName, @NotNull File downloadedFile,
                                     boolean silent) {
        indicator.setText(GoBundle.message("go.settings.sdk.download.progress.verifying.status"));
        indicator.setIndeterminate(true);
        String checksumUrl = "https://storage.googleapis.com/golang/" + fileName + ".sha256";
        try {
          String expectedChecksum = HttpRequests.request(checksumUrl).readString(indicator);
          String actualChecksum;
          try (FileInputStream in = new FileInputStream(downloadedFile)) {
            actualChecksum = DigestUtils.sha256Hex(in);
          }
          if (Comparing.equal(expectedChecksum, actualChecksum)) {
            return true;
          }
          if (!silent) {
            error(GoBundle.message("go.settings.sdk.download.checksum.of.downloaded.file.mismatched.error"), null,
                  String.format("Expected: %s. Actual: %s", expectedChecksum, actualChecksum));
          }
          return false;
        }
        catch (IOException e) {
          if (!silent) {
            //noinspection DialogTitleCapitalization
            error(GoBundle.message("go.settings.sdk.download.could.not.get.checksum.error", checksumUrl), e, null);
          }
          return false;
        }
      }

      private void unpackSdk(@NotNull ProgressIndicator indicator, @NotNull File archive, @NotNull String targetPath) {
        indicator.setIndeterminate(false);
        indicator.setText(GoBundle.message("go.settings.sdk.download.progress.unpacking.status"));
        try {
          File tempDirectory = FileUtil.createTempDirectory("downloaded-sdk-", null, true);
          // PathUtil.getFileExtension gives gz for a .tar.gz name, so every non-Windows archive
          // takes the tar branch.
          if ("zip".equals(PathUtil.getFileExtension(archive.getName()))) {
            ZipUtil.unzip(indicator, tempDirectory, archive, null, null, false);
          }
          else {
            new Decompressor.Tar(archive).extract(tempDirectory);
          }
          // The archive is expected to hold a single top-level go directory, whose contents become
          // the SDK home.
          File go = new File(tempDirectory, "go");
          if (!go.exists() || !go.isDirectory()) {
            error(GoBundle.message("go.settings.sdk.download.could.not.find.go.directory.in.downloaded.file.error"), null, null);
            return;
          }

          File targetDir = new File(targetPath);
          // The target is created before copying so that copyDir finds the root directory already
          // present and skips it.
          if (!FileUtil.createDirectory(targetDir)) {
            error(GoBundle.message("go.settings.sdk.download.could.not.create.target.directory.error"), null, null);
            return;
          }

          copyDir(go.toPath(), targetDir.toPath(), indicator);
          // Refreshes the virtual file system recursively and asynchronously so the IDE sees the
          // new files.
          LocalFileSystem.getInstance().refreshIoFiles(Collections.singleton(targetDir), false, true, EmptyRunnable.getInstance());
          FileUtil.asyncDelete(go);
        }
        catch (IOException e) {
          error(GoBundle.message("go.settings.sdk.download.could.not.unpack.downloaded.file.error"), e, null);
        }
      }

      // Shows an error notification whose Retry action expires it and restarts the download unless
      // the SDK has been marked downloaded meanwhile; details go only to the log.
      private void error(@NotNull @Nls String message, @Nullable Exception e, @Nullable String details) {
        GoConstants.GO_NOTIFICATION_GROUP
          .createNotification(GoBundle.message("go.settings.sdk.download.failed.to.download.notification.title"), null, message,
                              NotificationType.ERROR)
          .addAction(new NotificationAction(RefactoringBundle.message("retry.command")) {
            public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
              notification.expire();
              if (!sdk.isDownloaded()) {
                downloadSdk(sdk);
              }
            }
          }).notify(null);
        LOG.info(message + ". " + StringUtil.notNullize(details), e);
      }

      // Files.walk visits parents before children, so each directory is copied, without its
      // contents, before the files in it. Directories already present at the target are skipped,
      // since copying a directory onto a non-empty one would throw. IO errors are wrapped so they
      // can leave the lambda and are reported once here.
      private void copyDir(Path from, Path to, ProgressIndicator indicator) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
          paths.forEach(f -> {
            try {
              indicator.checkCanceled();
              // For the root itself relativize gives an empty path, so targetPath is the target
              // directory.
              Path targetPath = to.resolve(from.relativize(f));
              if (Files.isDirectory(f) && Files.isDirectory(targetPath)) return;
              Files.copy(f, targetPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
            catch (IOException e) {
              throw new UncheckedIOException(e.getMessage(), e);
            }
          });
        }
        catch (UncheckedIOException e) {
          myCopyFailed = true;
          error(GoBundle.message("go.settings.sdk.download.could.not.copy.unpacked.sdk.error"), e, null);
        }
      }
    };

    // Starts the task on a background thread with a visible progress indicator and returns at
    // once.
    ProgressManager.getInstance().runProcessWithProgressAsynchronously(downloadTask, new BackgroundableProcessIndicator(downloadTask));
  }

  /**
   * Only projects whose current SDK equals the placeholder by version and home path are switched.
   */
  private static void replaceDownloadedSdkWithLocal(@NotNull GoDownloadingSdk sdk, @NotNull GoSdk localSdk) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      GoSdkService sdkService = GoSdkService.getInstance(project);
      if (sdk.equals(sdkService.getSdk(null))) {
        sdkService.setSdk(localSdk);
      }
    }
  }

  @NotNull
  public Set<GoDownloadingSdk> getDownloadingSdks() {
    // Returns a read-only view of the set, not a copy.
    return Collections.unmodifiableSet(myDownloadingSdks);
  }
}
